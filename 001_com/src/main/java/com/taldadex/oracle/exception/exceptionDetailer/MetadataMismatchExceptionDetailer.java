/*
 * Extends ExternalExceptionDetailer rather than the adapter variant and overrides getErrorMessage
 * and getSuggestedActions directly. The message is passed through unchanged and one fixed action
 * is built.
 */
package com.taldadex.oracle.exception.exceptionDetailer;

import com.alrivo.errorhandling.detailer.ExceptionDetailerIntf;
import com.alrivo.errorhandling.detailer.ExternalExceptionDetailer;

public class MetadataMismatchExceptionDetailer extends ExternalExceptionDetailer {
    private static final ExceptionDetailerIntf  exceptionDetailer = new MetadataMismatchExceptionDetailer();

    public static ExceptionDetailerIntf getInstance() {
        return exceptionDetailer;
    }

    private MetadataMismatchExceptionDetailer() {}

    @Override
    public String getErrorMessage(Throwable e) {
        return e.getMessage();
    }

    /**
     * Builds one sentence telling the user to set IgnorableException to 'METADATAMISMATCH',
     * followed by that property and value as a pair, and returns it as a one-element array.
     */
    @Override
    public String[] getSuggestedActions(Throwable e) {
        final StringBuilder errMsg = new StringBuilder();
        errMsg.append("Status is 2 table Metadata is changed. To avoid HALT and skip the events Please alter the application and set ").append("IgnorableException").append(" to 'METADATAMISMATCH' in tql. ")
               .append("IgnorableException").append(" : 'METADATAMISMATCH'");
        String[] missingFileAction = new String[]{errMsg.toString()};
        return missingFileAction;
    }
}
