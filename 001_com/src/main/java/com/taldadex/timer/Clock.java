/*
 * Drives the ticks of a timer. run sleeps for granularity units of timeUnit, then calls onExpire
 * on the pollable, and repeats until the running thread is interrupted.
 */
package com.taldadex.timer;

import java.util.concurrent.TimeUnit;

public class Clock extends Thread {
  Pollable       timer;
  int            granularity;
  TimeUnit       timeUnit;

  public Clock(Pollable pollable, int granularity, TimeUnit timeUnit) {
    this.timer = pollable;
    this.granularity = granularity;
    this.timeUnit = timeUnit;
  }

  @Override
  public void run() {
    Thread thisThread = Thread.currentThread();
    while (!Thread.interrupted()){
    try {
      timeUnit.sleep(granularity);
      timer.onExpire();
      }catch (InterruptedException e) {
        // sleep clears the interrupt flag when it throws, so the loop must break here rather than
        // wait for the while check.
        break;
      }
    }
  }
}
