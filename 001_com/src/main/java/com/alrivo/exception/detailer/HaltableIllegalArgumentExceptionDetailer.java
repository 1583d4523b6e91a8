/*
 * Detailer for invalid-argument errors: summary and suggested action are fixed texts, while the
 * root cause is the throwable's own message.
 */
package com.alrivo.exception.detailer;

import com.alrivo.errorhandling.detailer.AdapterExternalExceptionDetailer;
import com.alrivo.errorhandling.detailer.ExceptionDetailerIntf;

public class HaltableIllegalArgumentExceptionDetailer extends AdapterExternalExceptionDetailer {

    private static final ExceptionDetailerIntf exceptionDetailer = new HaltableIllegalArgumentExceptionDetailer();

    public static ExceptionDetailerIntf getInstance() {
        return exceptionDetailer;
    }

    @Override
    protected String getRootCause(Throwable e) {
        // No cause-chain walk happens here, so the message comes from the outermost throwable
        // passed in, even if it only wraps the real error.
        return e.getMessage();
    }

    @Override
    protected String getSummary(Throwable e) {
        return new String("Invalid argument provided");
    }

    @Override
    public String[] getSuggestedActionArray(Throwable e) {
        return new String[]{"Provide a valid argument for the properties"};
    }

}
