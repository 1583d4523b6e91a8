/*
 * Supplies suggestions for S3 upload failures from one static detailer instance returned by
 * getInstance.
 */
package com.taldadex.io.target.commons.exception.detailer;

import com.alrivo.errorhandling.detailer.ExceptionDetailerIntf;
import com.alrivo.errorhandling.detailer.ExternalExceptionDetailer;

public class S3FileUploadExceptionDetailer extends ExternalExceptionDetailer {
    private final static ExceptionDetailerIntf exceptionDetailer = new S3FileUploadExceptionDetailer();

    public static ExceptionDetailerIntf getInstance(){
        return exceptionDetailer;
    }

    @Override
    public String[] getSuggestedActions(Throwable e){
        // Ignores the Throwable and builds a new array per call with the KMS details, bucket
        // policy and upload config format checks, in that order.
        return new String[]{MessageConstants.S3_UPLOAD_KMS_CONFIG, MessageConstants.S3_UPLOAD_DENIED_BUCKET_POLICY_CONFIG, MessageConstants.S3_UPLOAD_CONFIG};
    }
}
