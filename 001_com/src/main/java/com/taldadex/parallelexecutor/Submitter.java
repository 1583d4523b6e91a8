/*
 * Loop that runs on its own thread, blocking on the shared ready queue. It wraps each task in a
 * Task carrying the yield limit and the registered observer, then executes it on the pool.
 * Exceptions other than interrupts are reported to observers, while an interrupt ends the loop and
 * shuts the pool down immediately.
 */
package com.taldadex.parallelexecutor;

import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Submitter extends Observable implements Runnable {

	private static final Logger logger = LogManager.getLogger(Submitter.class);
	ArrayBlockingQueue<TaskIntf> readyQueue;
	ExecutorService pool;
	Integer yield;
	private Observer observer = null;
	
	public Submitter(ArrayBlockingQueue<TaskIntf> q, ExecutorService pool, Integer y){
		readyQueue = q;
		this.pool = pool;
		yield = y;
	}

	@Override
	public void run() {
		// Thread.interrupted clears the flag; an interrupt that arrives while blocked in take
		// surfaces as InterruptedException and breaks the loop instead.
		while (!Thread.interrupted()) {
			try {

				TaskIntf dataReader = readyQueue.take();
				Task readerThread = new Task(dataReader, yield);
				if (observer != null)
					readerThread.addObserver(observer);
				pool.execute(readerThread);

			} catch (Exception e) {
				if (!(e instanceof InterruptedException)) {
					logger.warn("Exception in thread execution. " + e.getMessage());
					setChanged();
				    notifyObservers(e);
				} else {
					logger.warn("Thread interrupted " + e.getMessage());
					break;
				}
			}
		}
		// shutdownNow interrupts running tasks and drops those still waiting in the pool, and
		// anything left in readyQueue is never submitted.
		pool.shutdownNow();
		logger.info("Exiting Submitter run");
	}
	
	/**
	 * With a null observer, neither the Submitter nor its tasks have any observer.
	 */
	public void registerObserver(Observer obj) {
		if(obj != null){
			addObserver(obj);
			observer = obj;
		} else {
			logger.warn("Submitter not registered as observable, exceptions will be ignored");
		}
	}
	
	public void awaitTermination() throws InterruptedException {
		logger.info("Submitter: awaitTermination");

		int timeout = 30;
		if (!pool.awaitTermination(timeout, TimeUnit.SECONDS))
			logger.warn("Submitter: awaitTermination timed out after {} secs", timeout);
	}
}
