/*
 * Reports tables that cannot be found, with a fixed summary, the exception message as the root
 * cause, and two fixed suggestions: confirm that the tables exist and that the user can access
 * them.
 */
package com.taldadex.mariaMysqlCommon.detailer;

import com.alrivo.errorhandling.detailer.AdapterExternalExceptionDetailer;
import com.alrivo.errorhandling.detailer.ExceptionDetailerIntf;

public class TableNotFoundExceptionDetailer extends AdapterExternalExceptionDetailer {

  private static final ExceptionDetailerIntf exceptionDetailer = new TableNotFoundExceptionDetailer();

  public static ExceptionDetailerIntf getInstance() {
      return exceptionDetailer;
  }

  @Override
  protected String getSummary(Throwable e) {
      return "Adapter cannot find the specified tables";
  }

  @Override
  protected String getRootCause(Throwable e) {
      return e.getMessage();
  }

  @Override
  protected String[] getSuggestedActionArray(Throwable e) {
    // The same two actions are returned whatever the message says.
    return new String[] {"Please make sure the specified tables are present in the database","Please check whether the user have access to the configured tables"};
  }
}
