/*
 * Detailer for a missing JDBC driver: root cause and suggestion are fixed texts that ignore the
 * throwable, and the summary and link are left to the parent class.
 */
package com.alrivo.exception.detailer;

import com.alrivo.errorhandling.detailer.AdapterExternalExceptionDetailer;
import com.alrivo.errorhandling.detailer.ExceptionDetailerIntf;

public class JDBCDriverNotFOundExceptionDetailer extends AdapterExternalExceptionDetailer {
    private static final ExceptionDetailerIntf exceptionDetailer = new JDBCDriverNotFOundExceptionDetailer();

    public static ExceptionDetailerIntf getInstance() {
        return exceptionDetailer;
    }

    /**
     * Protected here, unlike the public override in other detailers, so outside callers reach it
     * only through the parent class.
     */
    @Override
    protected String[] getSuggestedActionArray(Throwable e) {
        return new String[]{"Please make sure to have the JDBC connector in classpath"};
    }

    @Override
    protected String getRootCause(Throwable e) {
        return "JDBC driver not found";
    }
}
