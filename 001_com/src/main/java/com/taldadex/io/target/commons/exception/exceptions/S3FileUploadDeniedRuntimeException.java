/*
 * Unchecked exception signalling a denied S3 upload; its constructors carry only a message and
 * cause and add no extra fields.
 */
package com.taldadex.io.target.commons.exception.exceptions;

public class S3FileUploadDeniedRuntimeException extends RuntimeException {
    public S3FileUploadDeniedRuntimeException(Throwable cause) {
        super(cause);
    }

    public S3FileUploadDeniedRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }

    public S3FileUploadDeniedRuntimeException(String message) {
        super(message);
    }
}
