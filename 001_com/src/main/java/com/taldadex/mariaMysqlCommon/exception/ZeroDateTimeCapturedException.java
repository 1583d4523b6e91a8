/*
 * Checked exception signalling a captured zero date-time value, built with or without a cause.
 */
package com.taldadex.mariaMysqlCommon.exception;

public class ZeroDateTimeCapturedException extends Exception {

  private static final long serialVersionUID = 1L;

  public ZeroDateTimeCapturedException(String errorMessage) {
    super(errorMessage);
  }

  public ZeroDateTimeCapturedException(String errorMessage, Throwable cause) {
    super(errorMessage, cause);
  }
}
