/*
 * Reports tables missing from the connected database using fixed summary and action text, with the
 * exception message as root cause. It accepts any Throwable, since none of its methods casts the
 * argument.
 */
package com.taldadex.oracle.exception.exceptionDetailer;

import com.alrivo.errorhandling.detailer.AdapterExternalExceptionDetailer;
import com.alrivo.errorhandling.detailer.ExceptionDetailerIntf;

public class TableNotFoundExceptionDetailer extends AdapterExternalExceptionDetailer {
    private static final ExceptionDetailerIntf exceptionDetailer = new TableNotFoundExceptionDetailer();

    public static ExceptionDetailerIntf getInstance(){
        return exceptionDetailer;
    }

    private TableNotFoundExceptionDetailer() {}


    @Override
    protected String getSummary(Throwable e) {
        return "Specified Tables are not present in the database to which OracleReader is connected.";
    }

    @Override
    protected String getRootCause(Throwable e) {
        return e.getMessage();
    }

    /**
     * Builds a new one-element array on each call, so a caller may change it without affecting
     * later reports.
     */
    @Override
    public String[] getSuggestedActionArray(Throwable e) {
        String[] suggestedAction = new String[1];
        suggestedAction[0] = "Please make sure that provided tables are present in the database to which OracleReader is connected";
        return suggestedAction;
    }
}
