/*
 * Gives the archive suggestion for FLM archive errors through one eagerly created detailer
 * instance that getInstance returns.
 */
package com.taldadex.io.target.commons.exception.detailer;

import com.alrivo.errorhandling.detailer.ExceptionDetailerIntf;
import com.alrivo.errorhandling.detailer.ExternalExceptionDetailer;

public class FLMArchiveExceptionDetailer extends ExternalExceptionDetailer {
    private final static ExceptionDetailerIntf exceptionDetailer = new FLMArchiveExceptionDetailer();

    public static ExceptionDetailerIntf getInstance(){
        return exceptionDetailer;
    }

    @Override
    public String[] getSuggestedActions(Throwable e){
        // Ignores the Throwable and returns a new array holding only the archive message, whatever
        // the failure details.
        return new String[]{MessageConstants.FLM_ARCHIVE_EXCEPTION};
    }
}
