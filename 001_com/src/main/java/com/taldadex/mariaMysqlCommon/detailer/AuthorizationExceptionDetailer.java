/*
 * Supplies fixed summary, root-cause and suggested-action text for failures to authorize a
 * database user, through a shared instance returned by getInstance. No hook reads the throwable it
 * is given, so every failure yields the same three messages.
 */
package com.taldadex.mariaMysqlCommon.detailer;

import com.alrivo.errorhandling.detailer.AdapterExternalExceptionDetailer;
import com.alrivo.errorhandling.detailer.ExceptionDetailerIntf;

public class AuthorizationExceptionDetailer extends AdapterExternalExceptionDetailer {

  private static final ExceptionDetailerIntf exceptionDetailer = new AuthorizationExceptionDetailer();

  public static ExceptionDetailerIntf getInstance() {
    return exceptionDetailer;
  }

  protected String[] getSuggestedActionArray(Throwable e) {
    return new String[] { "Check given user credentials are valid and user has access to login from remote host" };
  }

  protected String getRootCause(Throwable e) {
      return "Invalid connection parameters";
  }

  protected String getSummary(Throwable e) {
      return "Problem in Authorizing the user";
  }
}
