/*
 * Runs one slice of a TaskIntf on a pool thread. With a negative yield it processes once and
 * completes; otherwise it processes up to yield items at minimum priority. It then calls onYield
 * if it reached the limit, or onComplete if items ran out. Exceptions other than interrupts go to
 * observers.
 */
package com.taldadex.parallelexecutor;

import java.util.Observable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Task extends Observable implements Runnable {

	private static final Logger logger = LogManager.getLogger(Task.class);
	TaskIntf task;
	Integer yield;
	
	public Task(TaskIntf t, Integer y){
		task = t;
		yield = y;
	}
	
	@Override
	public void run() {
		try
		{
				if (yield < 0)
				{
					task.process();
					task.onComplete();
				}
				else {
	
					Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
					Long yieldCounter = 0L;
	
					while(yieldCounter < yield && task.hasNext())
				    {
				    	task.process();
				    	yieldCounter++;
				    }
				    // Example: with yield 3, five items give three calls to process and then
				    // onYield, while two items give two calls and then onComplete; yield 0 goes
				    // straight to onYield.
				    if (yieldCounter >= yield) {
						task.onYield();
                    } else
                    {
                    	task.onComplete();
                    }
				}
		} catch (Exception e){
			if (e instanceof InterruptedException) {
				logger.warn("Thread interrupted " + e.getMessage());
			} else {
				logger.warn("Exception in thread execution. ", e);
				setChanged();
				notifyObservers(e);
			}
		}
		deleteObservers();
	}

}
