/*
 * Unchecked exception for file I/O failures, so it propagates without throws clauses; its
 * constructors just forward message and cause.
 */
package com.taldadex.io.target.commons.exception.exceptions;

public class FileIORuntimeException extends RuntimeException {
    public FileIORuntimeException(Throwable cause) {
        super(cause);
    }

    public FileIORuntimeException(String message, Throwable cause) {
        super(message, cause);
    }

    public FileIORuntimeException(String message) {
        super(message);
    }

}
