/*
 * Singleton detailer for quiesce disapprovals that overrides only the summary and the root cause.
 * Suggested actions, links and any further details come from the inherited adapter's own
 * implementation.
 */
package com.alrivo.source.mssqlExceptionDetailer;

import com.alrivo.errorhandling.detailer.AdapterExternalExceptionDetailer;
import com.alrivo.errorhandling.detailer.ExceptionDetailerIntf;

public class DisapproveQuiesceExceptionDetailer extends AdapterExternalExceptionDetailer {
    private static final ExceptionDetailerIntf exceptionDetailer = new DisapproveQuiesceExceptionDetailer();

    public static ExceptionDetailerIntf getInstance() {
        return exceptionDetailer;
    }

    private DisapproveQuiesceExceptionDetailer(){

    }
    @Override
    protected String getSummary(Throwable t) {
        return "Quiesce related issue";
    }

    @Override
    protected String getRootCause(Throwable t) {
        // The root cause is the throwable's message, unchanged.
        return t.getMessage();
    }
}
