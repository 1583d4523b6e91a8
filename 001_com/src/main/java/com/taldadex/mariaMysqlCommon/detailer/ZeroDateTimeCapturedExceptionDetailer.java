/*
 * Singleton detailer that reports one suggested action for a captured zero timestamp: set the
 * connection URL property ZeroDateTimeBehavior to convertToNull.
 */
package com.taldadex.mariaMysqlCommon.detailer;

import com.alrivo.errorhandling.detailer.ExceptionDetailerIntf;
import com.alrivo.errorhandling.detailer.ExternalExceptionDetailer;

public class ZeroDateTimeCapturedExceptionDetailer extends ExternalExceptionDetailer {

  private static final ExceptionDetailerIntf exceptionDetailer = new ZeroDateTimeCapturedExceptionDetailer();

  public static ExceptionDetailerIntf getInstance() {
    return exceptionDetailer;
  }

  /**
   * Ignores the given throwable and returns the same single suggestion every time.
   */
  public String[] getSuggestedActions(Throwable e) {
    return new String[] { "Zero Timestamp is captured. Please take appropriate action to " +
        "handle zero timestamp. Connection Url property - ZeroDateTimeBehavior accepts convertToNull." };
  }
}
