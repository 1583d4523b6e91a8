/*
 * Unchecked exception for S3 KMS failures; its constructors pass message and cause straight to
 * RuntimeException and add no state.
 */
package com.taldadex.io.target.commons.exception.exceptions;

public class S3KMSRuntimeException extends RuntimeException {
    public S3KMSRuntimeException(Throwable cause) {
        super(cause);
    }

    public S3KMSRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }

    public S3KMSRuntimeException(String message) {
        super(message);
    }

}
