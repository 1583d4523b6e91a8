/*
 * Supplies two suggested actions for improper configuration errors through a single detailer
 * instance, which getInstance returns as the interface type.
 */
package com.taldadex.io.target.commons.exception.detailer;

import com.alrivo.errorhandling.detailer.ExceptionDetailerIntf;
import com.alrivo.errorhandling.detailer.ExternalExceptionDetailer;

public class ImproperConfigurationExceptionDetailer extends ExternalExceptionDetailer {
    /**
     * The field is typed as the concrete class, but getInstance widens it to
     * ExceptionDetailerIntf, so callers see only the interface.
     */
    private final static ImproperConfigurationExceptionDetailer exceptionDetailer = new ImproperConfigurationExceptionDetailer();

    public static ExceptionDetailerIntf getInstance(){
        return exceptionDetailer;
    }

    @Override
    public String[] getSuggestedActions(Throwable e){
        // Returns two entries in fixed order, first the configuration check and then the
        // invalid-argument hint; the Throwable is not read.
        return new String[]{MessageConstants.IMPROPER_CONFIG, MessageConstants.INVALID_ARGUMENT_EXCEPTION};
    }
}
