/*
 * Supplies the object lock suggestion for S3 uploads through one shared detailer instance that
 * getInstance returns.
 */
package com.taldadex.io.target.commons.exception.detailer;

import com.alrivo.errorhandling.detailer.ExceptionDetailerIntf;
import com.alrivo.errorhandling.detailer.ExternalExceptionDetailer;

public class S3ObjectLockUploadExceptionDetailer extends ExternalExceptionDetailer {
    private final static ExceptionDetailerIntf exceptionDetailer = new S3ObjectLockUploadExceptionDetailer();

    public static ExceptionDetailerIntf getInstance(){
        return exceptionDetailer;
    }

    @Override
    public String[] getSuggestedActions(Throwable e){
        // The single returned message contains a newline, so it spans two lines when printed
        // as-is; the Throwable is not inspected.
        return new String[]{MessageConstants.S3_OBJECT_LOCK_UPLOAD_CONFIG};
    }
}
