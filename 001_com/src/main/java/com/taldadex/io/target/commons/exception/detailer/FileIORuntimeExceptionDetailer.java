/*
 * Produces the suggested action for unchecked file I/O failures from one static detailer instance
 * exposed by getInstance.
 */
package com.taldadex.io.target.commons.exception.detailer;

import com.alrivo.errorhandling.detailer.ExceptionDetailerIntf;
import com.alrivo.errorhandling.detailer.ExternalExceptionDetailer;

public class FileIORuntimeExceptionDetailer extends ExternalExceptionDetailer {
    private final static ExceptionDetailerIntf exceptionDetailer = new FileIORuntimeExceptionDetailer();

    public static ExceptionDetailerIntf getInstance(){
        return exceptionDetailer;
    }

    @Override
    public String[] getSuggestedActions(Throwable e){
        // The Throwable is unused, and this single entry is also the first of the five actions in
        // the S3 file I/O detailer.
        return new String[]{MessageConstants.FILE_IO_RUNTIME_EXCEPTION};
    }
}
