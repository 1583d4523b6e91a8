/*
 * Checked exception for invalid database configuration, carrying a message and, when given, the
 * underlying cause.
 */
package com.taldadex.mariaMysqlCommon.exception;

public class InvalidDatabaseConfigurationException extends Exception {

  private static final long serialVersionUID = 1L;

  public InvalidDatabaseConfigurationException(String errorMessage) {
    super(errorMessage);
  }

  public InvalidDatabaseConfigurationException(String errorMessage, Throwable cause) {
    super(errorMessage, cause);
  }
}
