/*
 * Haltable exception for a missing schema that can also hold a suggestion array, set by the
 * three-argument constructor or by setSuggestion.
 */
package com.alrivo.exception;

/**
 * Thrown when the specified schema is not found.
 *
 */
public class SchemaNotFoundException extends AdapterHaltableException {

    /**
     * Package-visible and null unless set; it is separate from the suggestions that
     * ExceptionBuilder passes through setSuggestions.
     */
    String[] suggestion;

    public void setSuggestion(String[] suggestion) {
        this.suggestion = suggestion;
    }

    public String[] getSuggestion() {
        return this.suggestion;
    }

    public SchemaNotFoundException(String errMsg) {
        super(errMsg);
    }

    public SchemaNotFoundException(String errMsg, Throwable t) {
        super(errMsg, t);
    }

    public SchemaNotFoundException(String errMsg, Throwable t, String[] suggestion) {
        super(errMsg, t);
        setSuggestion(suggestion);
    }
}
