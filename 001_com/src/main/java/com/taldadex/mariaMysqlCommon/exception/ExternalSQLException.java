/*
 * Checked exception whose message can be built from a MessageFormat pattern.
 */
package com.taldadex.mariaMysqlCommon.exception;

import java.text.MessageFormat;

public class ExternalSQLException extends Exception {
  private static final long serialVersionUID = 1L;

  public ExternalSQLException(String errorMessage) {
    super(errorMessage);
  }

  public ExternalSQLException(String errorMessage, Throwable cause) {
    super(errorMessage, cause);
  }

  public ExternalSQLException(String errorMsgPattern, Throwable cause, Object ... args) {
    super(formatMessage(errorMsgPattern, args), cause);
  }

  /**
   * MessageFormat replaces {0}, {1}, ... with args. For example, "Table {0} not found" with "T1"
   * gives "Table T1 not found". Single quotes in the pattern act as escapes.
   */
  private static String formatMessage(String pattern, Object ... args) {
    return MessageFormat.format(pattern, args);
  }
}
