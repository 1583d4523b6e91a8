/*
 * Reports a SupplementalLoggingException using the summary and suggested actions stored on it, its
 * message as root cause, and a fixed documentation page for basic configuration.
 */
package com.taldadex.oracle.exception.exceptionDetailer;

import com.taldadex.oraclereader.exception.SupplementalLoggingException;
import com.alrivo.errorhandling.detailer.AdapterExternalExceptionDetailer;
import com.alrivo.errorhandling.detailer.ExceptionDetailerIntf;

public class SupplementalLoggingExceptionDetailer extends AdapterExternalExceptionDetailer {
    private static final ExceptionDetailerIntf exceptionDetailer = new SupplementalLoggingExceptionDetailer();

    public static ExceptionDetailerIntf getInstance(){
        return exceptionDetailer;
    }

    private SupplementalLoggingExceptionDetailer() {}

    @Override
    protected String getSummary(Throwable e) {
        return ((SupplementalLoggingException) e).getSummary();
    }

    @Override
    protected String getRootCause(Throwable e) {
        return e.getMessage();
    }

    /**
     * The argument must be a SupplementalLoggingException; its actions are returned unchanged,
     * with no default when it carries none.
     */
    @Override
    public String[] getSuggestedActionArray(Throwable e) {
        return ((SupplementalLoggingException) e).getSuggestedActions();
    }

    @Override
    protected String getLink(Throwable e) {
        return "https://www.docs.example/docs/en/basic-oracle-configuration-tasks.html";
    }
}
