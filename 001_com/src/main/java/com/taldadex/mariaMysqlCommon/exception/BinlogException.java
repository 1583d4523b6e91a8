/*
 * Checked exception for binlog failures, always built with both a message and a cause.
 */
package com.taldadex.mariaMysqlCommon.exception;

public class BinlogException extends Exception {

  private static final long serialVersionUID = 1L;

  public BinlogException(String errorMessage, Throwable cause) {
    super(errorMessage, cause);
  }
}
