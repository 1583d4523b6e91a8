/*
 * Runs tasks on a fixed-size pool of named threads, fed by a single submitter thread. Calls to add
 * place tasks in a bounded queue of 2000. start then launches a Submitter that takes each queued
 * task and hands it to the pool, wrapped with the yield limit. The observer must be registered
 * before start, because start passes the current value along. shutDown interrupts the submitter,
 * which shuts the pool down, and awaitTermination then waits for that thread and up to 30 seconds
 * for the pool.
 */
package com.taldadex.parallelexecutor;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.Observer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ParallelExecutor {

	private static final Logger logger = LogManager.getLogger(ParallelExecutor.class);
	Thread thread;
	ArrayBlockingQueue<TaskIntf> readyQueue = new ArrayBlockingQueue<TaskIntf>(2000);
	ExecutorService pool;
	ThreadFactory parallelExecutorThreadFactory = null;	
	Integer yield;
	private Observer observer = null;
	private Submitter sub;
	
	public ParallelExecutor(int threadPoolSize, Integer y) {
		parallelExecutorThreadFactory = new ThreadFactoryBuilder().setNameFormat("ParallelExecutor-%d").build();
		pool = Executors.newFixedThreadPool(threadPoolSize, parallelExecutorThreadFactory);
		yield = y;
		if(logger.isDebugEnabled())
		{
			logger.debug("Parallel Executor will start with threadpoosize= " +threadPoolSize +" and yield= "+y);
		}
	}

	/**
	 * ArrayBlockingQueue.add throws IllegalStateException instead of blocking once 2000 tasks are
	 * waiting.
	 */
	public synchronized void add(TaskIntf task) {		
		readyQueue.add(task);
	}

	public void start() {
		sub = new Submitter(readyQueue, pool, yield);
		sub.registerObserver(observer);
		thread = new Thread(sub);
		thread.start();
		
		if(logger.isDebugEnabled())
		{
			logger.debug( "ParallelExecutor started succesfully");
		}
	}

	public void shutDown() {
		
		if(logger.isDebugEnabled())
		{
			logger.debug( "Interrupting Submitter thread");
		}
		
		// Calling this before start throws NullPointerException, since thread is assigned only in
		// start.
		thread.interrupt();
	}

	public void awaitTermination() throws InterruptedException {
		logger.info("ParallelExecutor: awaitTermination");

		thread.join();	
		sub.awaitTermination();
		
		logger.info("ParallelExecutor: Termination completed");
	}
	
	public void registerObserver(Observer obj) {
		if(obj == null) throw new NullPointerException();
		observer = obj;		
	}
}
