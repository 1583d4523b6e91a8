package com.alrivo.exception;

/**
 * Thrown when the specified table is not found.
 *
 */
public class TableNotFoundException extends AdapterHaltableException {

    private static final long serialVersionUID = 1L;

    /**
     * ExceptionBuilder looks these constructors up reflectively by signature, so keep both the
     * (String) and (String, Throwable) forms.
     */
    public TableNotFoundException(String errMsg) {
        super(errMsg);
    }

    public TableNotFoundException(String errMsg, Throwable cause) {
        super(errMsg, cause);
    }
}
