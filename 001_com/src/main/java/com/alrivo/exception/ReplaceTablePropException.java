/*
 * Checked exception carrying a message, with or without a cause; it does not extend
 * AdapterHaltableException.
 */
package com.alrivo.exception;

public class ReplaceTablePropException extends Exception {

    public ReplaceTablePropException(String errMsg) {
        super(errMsg);
    }

    public ReplaceTablePropException(String errMsg, Throwable t) {
        super(errMsg, t);
    }
}
