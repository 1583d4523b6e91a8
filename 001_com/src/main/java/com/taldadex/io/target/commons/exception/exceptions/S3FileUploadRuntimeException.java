/*
 * Unchecked exception for general S3 upload failures; each constructor forwards message and cause
 * to RuntimeException unchanged.
 */
package com.taldadex.io.target.commons.exception.exceptions;

public class S3FileUploadRuntimeException extends RuntimeException {
    public S3FileUploadRuntimeException(Throwable cause) {
        super(cause);
    }

    public S3FileUploadRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }

    public S3FileUploadRuntimeException(String message) {
        super(message);
    }

}
