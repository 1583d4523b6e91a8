/*
 * Maps S3 KMS runtime errors to one suggested action, using a single detailer instance shared
 * through getInstance.
 */
package com.taldadex.io.target.commons.exception.detailer;

import com.alrivo.errorhandling.detailer.ExceptionDetailerIntf;
import com.alrivo.errorhandling.detailer.ExternalExceptionDetailer;

public class S3KMSRuntimeExceptionDetailer extends ExternalExceptionDetailer {
    private final static ExceptionDetailerIntf exceptionDetailer = new S3KMSRuntimeExceptionDetailer();

    public static ExceptionDetailerIntf getInstance(){
        return exceptionDetailer;
    }

    @Override
    public String[] getSuggestedActions(Throwable e){
        // Returns only the KMS details hint, which is also the first action in the S3 upload
        // detailer.
        return new String[]{MessageConstants.S3_UPLOAD_KMS_CONFIG};
    }
}
