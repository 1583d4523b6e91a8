/*
 * Reports a missing marker table. It uses a fixed summary, the exception message as root cause and
 * the cause's message as extra detail. Actions are the exception's own, or a default one when none
 * are attached.
 */
package com.taldadex.oracle.exception.exceptionDetailer;

import com.alrivo.common.exc.MarkerTableNotFoundException;
import com.alrivo.errorhandling.detailer.AdapterExternalExceptionDetailer;
import com.alrivo.errorhandling.detailer.ExceptionDetailerIntf;

public class MarkerTableNotFoundExceptionDetailer extends AdapterExternalExceptionDetailer {

    private static final ExceptionDetailerIntf exceptionDetailer = new MarkerTableNotFoundExceptionDetailer();

    public static ExceptionDetailerIntf getInstance() {
        return exceptionDetailer;
    }

    private MarkerTableNotFoundExceptionDetailer() {}

    @Override
    protected String getSummary(Throwable e) {
        return "In order to perform Bidirectional replication , it is required that Marker Table is created in source database.";
    }

    /**
     * Reads the wrapped cause's message, so the exception must have been built with a non-null
     * cause.
     */
    @Override
    protected String getMoreDetails(Throwable e) {
        return e.getCause().getMessage();
    }

    @Override
    protected String getRootCause(Throwable e) {
        return e.getMessage();
    }

    /**
     * Actions attached to MarkerTableNotFoundException take priority; an empty array falls back to
     * asking for the marker table named in the message to be created in the source database.
     */
    @Override
    protected String[] getSuggestedActionArray(Throwable e) {

        if (((MarkerTableNotFoundException) e).getSuggestedActions().length != 0) {
            return ((MarkerTableNotFoundException) e).getSuggestedActions();
        } else {
            String[] suggestedAction = new String[1];
            suggestedAction[0] = "Please make sure that the marker table listed in the error message is created in source database";
            return suggestedAction;
        }
    }

    @Override
    protected String getLink(Throwable e) {
        return "https://www.docs.example/docs/en/bidirectional-replication.html";
    }
}
