/*
 * Turns a MissingLogminerPrivilegesException into a user-facing report. Summary and actions come
 * from the exception itself, and a built-in list of grants is used only when no action was
 * attached.
 */
package com.taldadex.oracle.exception.exceptionDetailer;

import com.taldadex.oracle.exception.MissingLogminerPrivilegesException;
import com.alrivo.errorhandling.detailer.AdapterExternalExceptionDetailer;
import com.alrivo.errorhandling.detailer.ExceptionDetailerIntf;

public class LogminerPrivilegesExceptionDetailer extends AdapterExternalExceptionDetailer {
    private static final ExceptionDetailerIntf exceptionDetailer = new LogminerPrivilegesExceptionDetailer();

    public static ExceptionDetailerIntf getInstance() {
        return exceptionDetailer;
    }

    private LogminerPrivilegesExceptionDetailer(){}

    /**
     * The summary is whatever setSummary stored on the exception, or null if it was never called.
     */
    @Override
    protected String getSummary(Throwable e) {
        return ((MissingLogminerPrivilegesException)e).getSummary();
    }

    @Override
    protected String getRootCause(Throwable e) {
        return e.getMessage();
    }

    /**
     * Non-empty attached actions are returned as they are. Otherwise a single string lists four
     * GRANT statements separated by newlines, with USERID left literally for the reader to
     * replace.
     */
    @Override
    protected  String[] getSuggestedActionArray(Throwable e) {
        if (((MissingLogminerPrivilegesException) e).getSuggestedActions().length != 0) {
            return ((MissingLogminerPrivilegesException) e).getSuggestedActions();
        } else {
            String[] suggestedAction = new String[1];
            suggestedAction[0] = "Missing Privileges to run Logminer. Run following commands :\n  " +
                    "'GRANT SELECT ANY TRANSACTION TO USERID' \n " +
                    "'GRANT SELECT ANY DICTIONARY TO USERID' \n " +
                    "'GRANT CREATE SESSION TO USERID' \n " +
                    "'GRANT EXECUTE_CATALOG_ROLE TO USERID' ";
            return suggestedAction;
        }
    }

    @Override
    protected String getLink(Throwable e) {
        return "https://www.docs.example/docs/en/creating-an-oracle-user-with-logminer-privileges.html";
    }
}
