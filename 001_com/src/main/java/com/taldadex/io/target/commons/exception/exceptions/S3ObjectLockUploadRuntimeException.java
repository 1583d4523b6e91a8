/*
 * Unchecked exception for S3 object lock upload errors; its constructors only forward message and
 * cause to RuntimeException.
 */
package com.taldadex.io.target.commons.exception.exceptions;

public class S3ObjectLockUploadRuntimeException  extends RuntimeException{
    public S3ObjectLockUploadRuntimeException(Throwable cause) {
        super(cause);
    }

    public S3ObjectLockUploadRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }

    public S3ObjectLockUploadRuntimeException(String message) {
        super(message);
    }
}
