/*
 * Singleton detailer for SQLException that gives a fixed summary and uses the exception's message
 * as the root cause. All other details are left to the inherited adapter.
 */
package com.alrivo.source.mssqlExceptionDetailer;

import com.alrivo.errorhandling.detailer.AdapterExternalExceptionDetailer;
import com.alrivo.errorhandling.detailer.ExceptionDetailerIntf;

public class SQLExceptionDetailer extends AdapterExternalExceptionDetailer {


    private static final ExceptionDetailerIntf exceptionDetailer = new SQLExceptionDetailer();

    public static ExceptionDetailerIntf getInstance() {
        return exceptionDetailer;
    }

    private SQLExceptionDetailer(){

    }

    @Override
    protected String getSummary(Throwable t) {
        return "Sql Exception related issue";
    }

    @Override
    protected String getRootCause(Throwable t) {
        return t.getMessage();
    }
}
