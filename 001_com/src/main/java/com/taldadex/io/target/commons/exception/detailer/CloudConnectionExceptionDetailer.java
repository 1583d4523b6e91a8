/*
 * Reports one fixed suggested action for cloud connection failures, using a single detailer built
 * at class load and handed out by getInstance.
 */
package com.taldadex.io.target.commons.exception.detailer;

import com.alrivo.errorhandling.detailer.ExceptionDetailerIntf;
import com.alrivo.errorhandling.detailer.ExternalExceptionDetailer;

public class CloudConnectionExceptionDetailer extends ExternalExceptionDetailer {
    private final static ExceptionDetailerIntf exceptionDetailer = new CloudConnectionExceptionDetailer();

    public static ExceptionDetailerIntf getInstance(){
        return exceptionDetailer;
    }

    @Override
    public String[] getSuggestedActions(Throwable e){
        // The Throwable is not read, and a fresh one-element array is built on each call, so
        // changing it affects no other caller.
        return new String[]{MessageConstants.CONNECTION_FAILED_EXCEPTION};
    }
}
