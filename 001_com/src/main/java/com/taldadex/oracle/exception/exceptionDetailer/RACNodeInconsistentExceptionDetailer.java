/*
 * Reports a change in RAC node status during processing with a fixed summary, the message as root
 * cause, and either attached actions or a default thread check.
 */
package com.taldadex.oracle.exception.exceptionDetailer;

import com.taldadex.oraclereader.exception.RACNodeInconsistentException;
import com.alrivo.errorhandling.detailer.AdapterExternalExceptionDetailer;
import com.alrivo.errorhandling.detailer.ExceptionDetailerIntf;

public class RACNodeInconsistentExceptionDetailer extends AdapterExternalExceptionDetailer {
    private static final ExceptionDetailerIntf exceptionDetailer = new RACNodeInconsistentExceptionDetailer();

    public static ExceptionDetailerIntf getInstance() {
        return exceptionDetailer;
    }

    private RACNodeInconsistentExceptionDetailer(){}

    @Override
    protected String getSummary(Throwable e) {
        return "RAC node status changed while processing the data.";
    }

    @Override
    protected String getRootCause(Throwable e) {
        return e.getMessage();
    }

    /**
     * When the argument is a RuntimeException its direct cause is cast instead, so in that case a
     * RACNodeInconsistentException must sit one level down. Attached actions take priority; an
     * empty array falls back to the default thread hint.
     */
    @Override
    public String[] getSuggestedActionArray(Throwable e) {
        if(e instanceof RuntimeException){
            e =e.getCause();
        }

        if (((RACNodeInconsistentException)e).getSuggestedAction().length != 0) {
            return ((RACNodeInconsistentException) e).getSuggestedAction();
        } else {
            String[] suggestedAction = new String[1];
            suggestedAction[0] = "Please check all OPEN threads are mentioned in _h_RunningThreads.";
            return suggestedAction;
        }
    }
}
