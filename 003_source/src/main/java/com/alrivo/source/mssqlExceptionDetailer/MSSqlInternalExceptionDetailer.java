/*
 * Singleton detailer for internal MSSql exceptions, built on the internal detailer base. The error
 * message is the throwable's message, and the suggested actions are an array holding one empty
 * string.
 */
package com.alrivo.source.mssqlExceptionDetailer;

import com.alrivo.errorhandling.detailer.ExceptionDetailerIntf;
import com.alrivo.errorhandling.detailer.InternalExceptionDetailer;

public class MSSqlInternalExceptionDetailer extends InternalExceptionDetailer {
    private static final ExceptionDetailerIntf exceptionDetailer = new MSSqlInternalExceptionDetailer();

    public static ExceptionDetailerIntf getInstance() {
        return exceptionDetailer;
    }

    private MSSqlInternalExceptionDetailer(){

    }

    @Override
    public String getErrorMessage(Throwable e) {
        return e.getMessage();
    }

    @Override
    public String[] getSuggestedActions(Throwable e) {
        // The array has length one rather than zero, so callers that read its first element get an
        // empty string.
        String[] connectionAction = new String[]{""};
        return connectionAction;
    }
}
