/*
 * Unchecked exception for S3 file I/O failures; its three constructors just forward message and
 * cause to RuntimeException.
 */
package com.taldadex.io.target.commons.exception.exceptions;

public class S3FileIORuntimeException extends RuntimeException  {
    public S3FileIORuntimeException(Throwable cause) {
        super(cause);
    }

    public S3FileIORuntimeException(String message, Throwable cause) {
        super(message, cause);
    }

    public S3FileIORuntimeException(String message) {
        super(message);
    }
}
