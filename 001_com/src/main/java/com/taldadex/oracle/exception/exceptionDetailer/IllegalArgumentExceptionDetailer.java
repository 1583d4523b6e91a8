/*
 * Supplies the summary, root cause, suggested actions and documentation link for invalid property
 * values through one shared instance from getInstance.
 */
package com.taldadex.oracle.exception.exceptionDetailer;

import com.alrivo.errorhandling.detailer.AdapterExternalExceptionDetailer;
import com.alrivo.errorhandling.detailer.ExceptionDetailerIntf;

public class IllegalArgumentExceptionDetailer extends AdapterExternalExceptionDetailer {
    private static final ExceptionDetailerIntf exceptionDetailer = new IllegalArgumentExceptionDetailer();

    public static ExceptionDetailerIntf getInstance() {
        return exceptionDetailer;
    }

    private IllegalArgumentExceptionDetailer(){}

    @Override
    protected String getSummary(Throwable e) {
        return "In order to run the application , all property value should be valid.";
    }

    @Override
    protected String getRootCause(Throwable e) {
        return e.getMessage();
    }

    /**
     * Casts to the project's own IllegalArgumentException, not java.lang's, so the argument must
     * be that type. Actions attached to the exception win; an empty array falls back to one
     * generic property hint.
     */
    @Override
    public String[] getSuggestedActionArray(Throwable e) {
        if (((com.taldadex.io.source.commons.exception.exceptions.IllegalArgumentException)e).getSuggestedActions().length != 0) {
            return ((com.taldadex.io.source.commons.exception.exceptions.IllegalArgumentException)e).getSuggestedActions();
        } else {
            String[] suggestedActions = new String[1];
            suggestedActions[0] = "Please provide valid argument for property";
            return suggestedActions;
        }
    }

    /**
     * Returns the same fixed documentation page for reader properties whatever the exception.
     */
    @Override
    protected String getLink(Throwable e) {
        return "https://www.docs.example/docs/en/oracle-reader-properties.html";
    }
}
