/*
 * Checked exception for an insufficient user privilege, carrying only a message.
 */
package com.taldadex.mariaMysqlCommon.exception;

public class InvalidUserPrivilegeException extends Exception {

  private static final long serialVersionUID = 1L;

  public InvalidUserPrivilegeException(String errorMessage) {
    super(errorMessage);
  }
}
