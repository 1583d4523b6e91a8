/*
 * Describes connection failures with a fixed summary, the exception message as the root cause, and
 * one suggested action picked by looking at the message.
 */
package com.taldadex.mariaMysqlCommon.detailer;

import com.alrivo.errorhandling.detailer.AdapterExternalExceptionDetailer;
import com.alrivo.errorhandling.detailer.ExceptionDetailerIntf;

public class ConnectionExceptionDetailer extends AdapterExternalExceptionDetailer {

  private static final ExceptionDetailerIntf exceptionDetailer = new ConnectionExceptionDetailer();

  public static ExceptionDetailerIntf getInstance() {
    return exceptionDetailer;
  }

  public String [] getSuggestedActionArray(Throwable e) {
    final String errorMsg = e.getMessage();
    // This is a case-sensitive match on the permission phrase; any other message gets the generic
    // check-and-retry advice.
    if(errorMsg.contains("Insufficient user permissions to access database:"))
      return new String[] { "Please make sure the user has permission to access the database mentioned in the url" };

    return new String[] { "Please check the database connection and try again" };
  }

  protected String getRootCause(Throwable e) {
      return e.getMessage();
  }

  protected String getSummary(Throwable e) {
      return "Connection related issue";
  }
}
