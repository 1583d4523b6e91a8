package com.taldadex.io.target.commons.exception.exceptions;

/**
 * Checked, unlike java.lang.IllegalArgumentException and the source and JMS variants: Encrypter
 * catches it together with RuntimeException in one multi-catch.
 */
public class IllegalArgumentException extends Exception {
    public IllegalArgumentException(Throwable cause) {
        super(cause);
    }

    public IllegalArgumentException(String message, Throwable cause) {
        super(message, cause);
    }

    public IllegalArgumentException(String message) {
        super(message);
    }

}
