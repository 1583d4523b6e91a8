/*
 * Maps file I/O errors to a single suggested action through a shared detailer instance created
 * when the class is initialized.
 */
package com.taldadex.io.target.commons.exception.detailer;

import com.alrivo.errorhandling.detailer.ExceptionDetailerIntf;
import com.alrivo.errorhandling.detailer.ExternalExceptionDetailer;

public class FileIOExceptionDetailer extends ExternalExceptionDetailer {
    private final static ExceptionDetailerIntf exceptionDetailer = new FileIOExceptionDetailer();

    public static ExceptionDetailerIntf getInstance(){
        return exceptionDetailer;
    }

    @Override
    public String[] getSuggestedActions(Throwable e){
        // The text matches the runtime variant because both constants hold identical strings, but
        // it comes from FILE_IO_EXCEPTION, so editing one constant leaves the other unchanged.
        return new String[]{MessageConstants.FILE_IO_EXCEPTION};
    }
}
