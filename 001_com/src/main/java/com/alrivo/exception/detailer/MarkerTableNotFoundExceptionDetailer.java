/*
 * Detailer for a missing marker table: the root cause is the throwable's own message and the
 * single suggestion is fixed, while summary and link come from the parent class.
 */
package com.alrivo.exception.detailer;

import com.alrivo.errorhandling.detailer.AdapterExternalExceptionDetailer;
import com.alrivo.errorhandling.detailer.ExceptionDetailerIntf;

public class MarkerTableNotFoundExceptionDetailer extends AdapterExternalExceptionDetailer {
    private static final ExceptionDetailerIntf exceptionDetailer = new MarkerTableNotFoundExceptionDetailer();

    public static ExceptionDetailerIntf getInstance() {
        return exceptionDetailer;
    }

    @Override
    protected String getRootCause(Throwable e) {
        // Taken from the outermost throwable, not from any cause it wraps.
        return e.getMessage();
    }

    @Override
    protected String[] getSuggestedActionArray(Throwable e) {
        return new String[]{"Please make sure the specified marker table exists in the database"};
    }
}
