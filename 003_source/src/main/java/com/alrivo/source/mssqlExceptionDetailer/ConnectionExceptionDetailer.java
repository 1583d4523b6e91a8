/*
 * Singleton detailer that describes any throwable as a connection problem. The summary and the
 * single suggested action are fixed strings, and the root cause is the throwable's own message.
 */
package com.alrivo.source.mssqlExceptionDetailer;

import com.alrivo.errorhandling.detailer.AdapterExternalExceptionDetailer;
import com.alrivo.errorhandling.detailer.ExceptionDetailerIntf;

public class ConnectionExceptionDetailer extends AdapterExternalExceptionDetailer {
    private static final ExceptionDetailerIntf exceptionDetailer = new ConnectionExceptionDetailer();

    public static ExceptionDetailerIntf getInstance() {
        return exceptionDetailer;
    }

    /**
     * Private so that getInstance always returns the one shared instance.
     */
    private ConnectionExceptionDetailer(){

    }

    @Override
    protected String getSummary(Throwable t) {
        return "Connection related issue";
    }

    @Override
    protected String getRootCause(Throwable t) {
        // Passes through whatever message the throwable carries; if that message is null, null is
        // returned.
        return t.getMessage();
    }

    @Override
    protected String[] getSuggestedActionArray(Throwable t) {
        return new String[] {"Check your database connection and try again"};
    }

}
