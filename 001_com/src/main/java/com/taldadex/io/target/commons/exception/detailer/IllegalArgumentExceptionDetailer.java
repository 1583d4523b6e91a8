/*
 * Turns invalid-argument errors into one suggested action, using a shared detailer instance
 * created at class load.
 */
package com.taldadex.io.target.commons.exception.detailer;

import com.alrivo.errorhandling.detailer.ExceptionDetailerIntf;
import com.alrivo.errorhandling.detailer.ExternalExceptionDetailer;

public class IllegalArgumentExceptionDetailer extends ExternalExceptionDetailer {
    private final static ExceptionDetailerIntf exceptionDetailer = new IllegalArgumentExceptionDetailer();

    public static ExceptionDetailerIntf getInstance(){
        return exceptionDetailer;
    }

    @Override
    public String[] getSuggestedActions(Throwable e){
        // Ignores the Throwable; the same message is also the second action returned by the
        // improper configuration detailer.
        return new String[]{MessageConstants.INVALID_ARGUMENT_EXCEPTION};
    }
}
