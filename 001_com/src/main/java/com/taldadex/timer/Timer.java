/*
 * Schedules pollables on a wheel of size slots. submit files each pollable into the slot its delay
 * reaches, and start runs a Clock that calls onExpire every granularity units. onExpire fires
 * every task in the current slot, empties that slot, then advances pointer. submit and onExpire
 * share one lock, so the pointer and the slots change together. start must run before shutDown,
 * because shutDown interrupts the thread that start creates.
 */
package com.taldadex.timer;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Timer implements Pollable {

	// Index of the slot that is expired on the next tick
	private Integer pointer = 0;
	private int size = 0;

	private static final Logger logger = LogManager.getLogger(Timer.class);

	PollableList[] pollableList;
	int            granularity;
	TimeUnit timeUnit;
	
	private Thread thread;

	public Timer(int size, int granularity, TimeUnit timeUnit) {
		this.size = size;
		this.granularity = granularity;
		this.timeUnit = timeUnit;

		this.pollableList = new PollableList[size];
		for (int i = 0; i < size; ++i) {
			this.pollableList[i] = new PollableList();
		}
	}

	/**
	 * The delay becomes ceil(seconds/granularity) ticks. For example, with pointer 5, granularity
	 * 2 and seconds 5, that gives 3 ticks and slot 7, which fires on the third tick.
	 */
	public synchronized void submit(Pollable notifier, int seconds) {
		double doubleSeconds = ((double) seconds / (double) granularity);
		seconds = (int) Math.ceil(doubleSeconds);
		pollableList[((pointer + seconds) - 1) % size].add(notifier);
	}

	public void start() {
	  
	  this.thread  = new Thread(new Clock(this, this.granularity, this.timeUnit));
	  this.thread.start();
	  
	}
	
	public void shutDown(){
	  this.thread.interrupt();
	}
	@Override
	public synchronized void onExpire() {
		
		if (logger.isDebugEnabled()) {
			logger.debug(granularity + " second passed");
		}
		List<Pollable> taskList = pollableList[pointer].getList();
		if (taskList != null) {
			for (int i = 0, taskSize = taskList.size(); i < taskSize; ++i) {
				if (taskList.get(i) != null)
					taskList.get(i).onExpire();
			}
			pollableList[pointer].clear();
		}
		// Wraps back to slot 0 after the last slot.
		this.pointer = (this.pointer + 1) % size;
	}

	@Override
	public String getName() {
		return null;
	}
}
