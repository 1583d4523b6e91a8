package com.taldadex.io.target.commons.exception.exceptions;

/**
 * Checked file failure of the file targets; FileIORuntimeException is the unchecked variant.
 */
public class FileIOException extends Exception {
    public FileIOException(String message, Throwable cause) {
        super(message, cause);
    }

    public FileIOException(String message) {
        super(message);
    }

}
