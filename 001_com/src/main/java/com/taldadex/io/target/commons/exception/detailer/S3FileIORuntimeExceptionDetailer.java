/*
 * Lists the broadest set of suggested actions for S3 file I/O failures, from one shared detailer
 * instance returned by getInstance.
 */
package com.taldadex.io.target.commons.exception.detailer;

import com.alrivo.errorhandling.detailer.ExceptionDetailerIntf;
import com.alrivo.errorhandling.detailer.ExternalExceptionDetailer;

public class S3FileIORuntimeExceptionDetailer extends ExternalExceptionDetailer {
    private final static ExceptionDetailerIntf exceptionDetailer = new S3FileIORuntimeExceptionDetailer();

    public static ExceptionDetailerIntf getInstance(){
        return exceptionDetailer;
    }

    @Override
    public String[] getSuggestedActions(Throwable e){
        // Returns five entries regardless of the Throwable, in this order: the generic file check,
        // credentials, user permissions, bucket policy and upload config format.
        return new String[]{MessageConstants.FILE_IO_RUNTIME_EXCEPTION, MessageConstants.S3_FILE_IO_RUNTIME_EXCEPTION,
                MessageConstants.S3_UPLOAD_DENIED_CONFIG, MessageConstants.S3_UPLOAD_DENIED_BUCKET_POLICY_CONFIG, MessageConstants.S3_UPLOAD_CONFIG};
    }
}
