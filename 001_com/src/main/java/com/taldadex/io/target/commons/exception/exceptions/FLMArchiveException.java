/*
 * Unchecked exception for FLM archive errors; each constructor only forwards message and cause to
 * RuntimeException.
 */
package com.taldadex.io.target.commons.exception.exceptions;

public class FLMArchiveException extends RuntimeException {
    public FLMArchiveException(Throwable cause) {
        super(cause);
    }

    public FLMArchiveException(String message, Throwable cause) {
        super(message, cause);
    }

    public FLMArchiveException(String message) {
        super(message);
    }

}
