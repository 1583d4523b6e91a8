/*
 * Describes an invalid connection URL with a fixed summary, the exception message as root cause
 * and a documentation link that is the same for every exception.
 */
package com.taldadex.oracle.exception.exceptionDetailer;

import com.taldadex.oraclereader.exception.InvalidConnectionURLException;
import com.alrivo.errorhandling.detailer.AdapterExternalExceptionDetailer;
import com.alrivo.errorhandling.detailer.ExceptionDetailerIntf;

public class InvalidConnectionURLExceptionDetailer extends AdapterExternalExceptionDetailer {
    private static final ExceptionDetailerIntf exceptionDetailer = new InvalidConnectionURLExceptionDetailer();

    public static ExceptionDetailerIntf getInstance() {
        return exceptionDetailer;
    }

    private InvalidConnectionURLExceptionDetailer(){}

    @Override
    protected String getSummary(Throwable e) {
        return "Specified Connection URL is invalid.";
    }

    @Override
    protected String getRootCause(Throwable e) {
        return e.getMessage();
    }

    /**
     * Returns the actions carried by InvalidConnectionURLException unchanged, with no fallback, so
     * the argument must be of that type and an empty array stays empty.
     */
    @Override
    public String[] getSuggestedActionArray(Throwable e) {
        return ((InvalidConnectionURLException)e).getSuggestedActions();
    }

    @Override
    protected String getLink(Throwable e) {
        return "https://www.docs.example/docs/en/oracle-reader-properties.html";
    }
}
