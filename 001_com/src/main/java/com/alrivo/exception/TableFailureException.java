package com.alrivo.exception;

/**
 * Thrown when the reader cannot work with a table; the message names the table and the cause
 * carries the underlying failure.
 */
public class TableFailureException extends AdapterHaltableException {

    private static final long serialVersionUID = 1L;

    public TableFailureException(String tableName, Throwable cause) {
        super("Failure on table {" + tableName + "}", cause);
    }
}
