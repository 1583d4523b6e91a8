/*
 * Details an unexpected DDL failure, using the exception message as the root cause and a single
 * fixed suggestion to check for DDL and retry; the summary is left to the inherited hook.
 */
package com.taldadex.mariaMysqlCommon.detailer;

import com.alrivo.errorhandling.detailer.AdapterExternalExceptionDetailer;
import com.alrivo.errorhandling.detailer.ExceptionDetailerIntf;

public class UnexpectedDDLExceptionDetailer extends AdapterExternalExceptionDetailer {

  private static final ExceptionDetailerIntf exceptionDetailer = new UnexpectedDDLExceptionDetailer();

  public static ExceptionDetailerIntf getInstance() {
      return exceptionDetailer;
  }

  protected String getRootCause(Throwable e) {
      return e.getMessage();
  }


  public String [] getSuggestedActionArray(Throwable e) {
    return new String[] { "Please check if there is any DDL happened and retry" };
  }
}
