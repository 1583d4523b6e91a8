package com.taldadex.mariaMysqlCommon.exception;

/**
 * Checked exception for a login the database refuses.
 */
public class AuthorizationException extends Exception {

  private static final long serialVersionUID = 1L;

  public AuthorizationException(String errorMessage, Throwable cause) {
    super(errorMessage, cause);
  }
}
