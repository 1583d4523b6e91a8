/*
 * Reports a MissingFileException with its message as summary and always suggests checking for
 * missing log files.
 */
package com.taldadex.oracle.exception.exceptionDetailer;

import com.taldadex.oracle.exception.MissingFileException;
import com.alrivo.errorhandling.detailer.AdapterExternalExceptionDetailer;
import com.alrivo.errorhandling.detailer.ExceptionDetailerIntf;

public class MissingFileExceptionDetailer extends AdapterExternalExceptionDetailer {
    private static final ExceptionDetailerIntf exceptionDetailer = new MissingFileExceptionDetailer();

    public static ExceptionDetailerIntf getInstance() {
        return exceptionDetailer;
    }

    private MissingFileExceptionDetailer() {}

    @Override
    protected String getSummary(Throwable e) {
        return e.getMessage();
    }

    /**
     * The root cause shown is the SQL state passed to the MissingFileException constructor, not
     * the message, so the argument must be that type for the cast to succeed.
     */
    @Override
    protected String getRootCause(Throwable e) {
        return ((MissingFileException) e).getSQLState();
    }

    @Override
    public String[] getSuggestedActionArray(Throwable e) {
        String[] missingFileAction = new String[1];
        missingFileAction[0] = "Please check if any of the log files are missing";
        return missingFileAction;
    }
}
