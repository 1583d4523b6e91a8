/*
 * Overrides only the root-cause hook, returning the exception's message, and leaves every other
 * detail to the inherited base class.
 */
package com.taldadex.mariaMysqlCommon.detailer;

import com.alrivo.errorhandling.detailer.AdapterExternalExceptionDetailer;
import com.alrivo.errorhandling.detailer.ExceptionDetailerIntf;

public class ExternalSqlExceptionDetailer extends AdapterExternalExceptionDetailer {

  private static final ExceptionDetailerIntf exceptionDetailer = new ExternalSqlExceptionDetailer();

  public static ExceptionDetailerIntf getInstance() {
    return exceptionDetailer;
  }

  protected String getRootCause(Throwable e) {
      return e.getMessage();
  }
}
