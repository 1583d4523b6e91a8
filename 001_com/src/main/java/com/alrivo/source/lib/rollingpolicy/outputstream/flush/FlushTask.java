package com.alrivo.source.lib.rollingpolicy.outputstream.flush;

import com.alrivo.source.lib.rollingpolicy.outputstream.RollOverOutputStream;

import java.util.TimerTask;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** Class to perform flushing asynchronously. */

public class FlushTask extends TimerTask {
  /**
   * Each task gets its own logger field; log4j returns the same logger for this class every time.
   */
  private Logger logger = LogManager.getLogger(FlushTask.class);

  private RollOverOutputStream outputStream = null;

  /**
   * Creates a task that flushes the given stream when run.
   *
   * @param outputStream Output stream.
   */
  public FlushTask(RollOverOutputStream outputStream) {
    // The stream is held by reference, so a run flushes the caller's stream.
    this.outputStream = outputStream;
  }

  /** Method to perform flushing */
  @Override
  public void run() {
    try {
      // The counter is reset only after sync returns; if sync throws, it keeps its value until a
      // later run succeeds.
      outputStream.sync();
      // reset count if counter is enabled
      if (outputStream.isFlushingCountEnabled()) outputStream.resetFlushCounter();
    } catch (Exception e) {
      // failure is only logged; the next scheduled run tries again
      logger.warn(
          "Failure in flushing data to disk, will be re-attempted when flushpolicy expires next. "
              + e.getMessage());
    }
  }
}
