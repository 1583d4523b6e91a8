/*
 * Backs off a retry loop in three stages, counted across successive sleepWait calls until
 * resetSleepTime starts over.
 */
package com.alrivo.source.lib.retrywait;

import java.util.concurrent.locks.LockSupport;

import com.alrivo.source.lib.constant.CDCConstant;

public class RetryWait {
    int sleepTime = 0;
    int maxSleepTime;

    public RetryWait(int maxSleepTime) {
        this.maxSleepTime = maxSleepTime;
    }

    public void resetSleepTime() {
        sleepTime = 0;
    }

    /**
     * The first 10000 calls only count and the next 10000 yield. After that each call parks
     * sleepTime nanoseconds (20000, then 30000, and so on), growing by 10000 until the cap;
     * Integer.MAX_VALUE - 10000 keeps the addition from overflowing int.
     */
    public void sleepWait() {
        if (sleepTime < 10000) {
            sleepTime++;
        }
        else if (sleepTime < 20000) {
            Thread.yield();
            sleepTime++;
        }
        else {
            LockSupport.parkNanos(sleepTime);
            if (sleepTime < Math.min(maxSleepTime * CDCConstant.ONE_MILL_SEC, Integer.MAX_VALUE - 10000L))
                sleepTime += 10000;
        }
    }

    public int getCurrentSleepTime() {
        return sleepTime;
    }
}
