/*
 * Gives suggested actions for S3 upload-denied errors through a single detailer created at class
 * load and exposed by getInstance.
 */
package com.taldadex.io.target.commons.exception.detailer;

import com.alrivo.errorhandling.detailer.ExceptionDetailerIntf;
import com.alrivo.errorhandling.detailer.ExternalExceptionDetailer;

public class S3FileUploadDeniedExceptionDetailer extends ExternalExceptionDetailer {
    private final static ExceptionDetailerIntf exceptionDetailer = new S3FileUploadDeniedExceptionDetailer();

    public static ExceptionDetailerIntf getInstance(){
        return exceptionDetailer;
    }

    @Override
    public String[] getSuggestedActions(Throwable e){
        // Returns three entries in fixed order: credentials, user upload permissions and bucket
        // policy. Unlike the S3 file I/O detailer, it leaves out the file check and the upload
        // config hint.
        return new String[]{MessageConstants.S3_FILE_IO_RUNTIME_EXCEPTION,
                MessageConstants.S3_UPLOAD_DENIED_CONFIG, MessageConstants.S3_UPLOAD_DENIED_BUCKET_POLICY_CONFIG};
    }
}
