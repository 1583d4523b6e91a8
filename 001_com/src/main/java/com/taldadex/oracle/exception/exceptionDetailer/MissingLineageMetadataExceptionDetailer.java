/*
 * Passes through what a MissingLineageMetadataException already carries: its summary, its message
 * as root cause and its suggested actions.
 */
package com.taldadex.oracle.exception.exceptionDetailer;

import com.taldadex.oracle.exception.MissingLineageMetadataException;
import com.alrivo.errorhandling.detailer.AdapterExternalExceptionDetailer;
import com.alrivo.errorhandling.detailer.ExceptionDetailerIntf;

public class MissingLineageMetadataExceptionDetailer extends AdapterExternalExceptionDetailer {
    private static final ExceptionDetailerIntf exceptionDetailer = new MissingLineageMetadataExceptionDetailer();

    public static ExceptionDetailerIntf getInstance() {
        return exceptionDetailer;
    }

    private MissingLineageMetadataExceptionDetailer() {}

    @Override
    protected String getSummary(Throwable e) {
        return ((MissingLineageMetadataException) e).getSummary();
    }

    @Override
    protected String getRootCause(Throwable e) {
        return e.getMessage();
    }

    /**
     * No fallback: if no action was added the array is empty, and a summary that was never set
     * comes back null from getSummary.
     */
    @Override
    public String[] getSuggestedActionArray(Throwable e) {
        return ((MissingLineageMetadataException) e).getSuggestedActions();
    }
}
