/*
 * Unchecked format exception that can carry an optional suggestion string beside the usual message
 * and cause; the format detailer reads that suggestion in place of its default action.
 */
package com.taldadex.io.target.commons.exception.exceptions;

public class FormatException extends RuntimeException {
    /**
     * Starts empty, so constructors without a suggestion leave it non-null and the detailer falls
     * back to its default text.
     */
    private String suggestion = "";
    public FormatException(Throwable cause) {
        super(cause);
    }

    public FormatException(String message, Throwable cause) {
        super(message, cause);
    }

    public FormatException(String message, Throwable cause, String suggestion) {
        super(message, cause);
        this.setSuggestion(suggestion);
    }

    public FormatException(String message) {
        super(message);
    }

    public FormatException(String message, String suggestion) {
        super(message);
        this.setSuggestion(suggestion);
    }

    /**
     * Public setter, so the suggestion can be replaced after construction; it must stay non-null
     * for the detailer's isEmpty check.
     */
    public void setSuggestion(String suggestion) {
        this.suggestion = suggestion;
    }

    public String getSuggestion() {
        return this.suggestion;
    }
}
