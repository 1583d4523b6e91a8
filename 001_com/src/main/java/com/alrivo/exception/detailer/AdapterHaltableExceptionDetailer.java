/*
 * Reports details for errors whose cause chain holds an AdapterHaltableException. Each override
 * first walks the chain to that exception, then returns its stored value, falling back to the
 * original throwable's message for the summary, its toString for the root cause and an empty
 * string for the link when the stored value is null. Suggested actions have no fallback. One
 * shared instance is handed out by getInstance.
 */
package com.alrivo.exception.detailer;

import com.alrivo.errorhandling.detailer.AdapterExternalExceptionDetailer;
import com.alrivo.errorhandling.detailer.ExceptionDetailerIntf;
import com.alrivo.exception.AdapterHaltableException;

public class AdapterHaltableExceptionDetailer extends AdapterExternalExceptionDetailer {

    private static final ExceptionDetailerIntf exceptionDetailer = new AdapterHaltableExceptionDetailer();

    public static ExceptionDetailerIntf getInstance() {
        return exceptionDetailer;
    }

    @Override
    public String[] getSuggestedActionArray(Throwable e) {
        AdapterHaltableException exception = (AdapterHaltableException) getHaltableExceptionInstance(e);
        return exception.getSuggestedActions();
    }

    @Override
    protected String getSummary(Throwable e) {

        AdapterHaltableException exception = (AdapterHaltableException) getHaltableExceptionInstance(e);

        if (exception.getSummary() != null) {
            return exception.getSummary();
        } else {
            return e.getMessage();
        }
    }

    @Override
    protected String getRootCause(Throwable e) {
        AdapterHaltableException exception = (AdapterHaltableException) getHaltableExceptionInstance(e);

        if (exception.getRootCause() != null) {
            return exception.getRootCause();
        } else {
            return e.toString();
        }
    }

    @Override
    protected String getLink(Throwable e) {
        AdapterHaltableException exception = (AdapterHaltableException) getHaltableExceptionInstance(e);

        if (exception.getDocumentLink() != null) {
            return exception.getDocumentLink();
        } else {
            return "";
        }
    }

    /**
     * Follows getCause until it reaches an AdapterHaltableException. When the chain holds none, an
     * empty one is returned, so every detail falls back to the given throwable.
     */
    private Throwable getHaltableExceptionInstance(Throwable t) {

        // Example: a RuntimeException wrapping a TableNotFoundException is not haltable, so the
        // loop moves to its cause and returns the TableNotFoundException; reaching the end of the
        // chain leaves t null, which fails instanceof and so enters the loop to hit the null
        // check.
        while (!(t instanceof AdapterHaltableException)) {
            if (t == null) {
                return new AdapterHaltableException();
            }
            t = t.getCause();
        }
        return t;
    }
}
