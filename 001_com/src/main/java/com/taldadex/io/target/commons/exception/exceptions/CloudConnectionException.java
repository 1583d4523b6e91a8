/*
 * Checked exception for cloud connection failures, so callers must catch or declare it; its
 * constructors only pass message and cause to Exception.
 */
package com.taldadex.io.target.commons.exception.exceptions;

public class CloudConnectionException extends Exception {
    public CloudConnectionException(Throwable cause) {
        super(cause);
    }

    public CloudConnectionException(String message, Throwable cause) {
        super(message, cause);
    }

    public CloudConnectionException(String message) {
        super(message);
    }

}
