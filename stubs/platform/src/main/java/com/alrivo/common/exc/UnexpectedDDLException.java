/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.common.exc;

/**
 * A DDL the reader cannot handle was found.
 */
public class UnexpectedDDLException extends Exception {
	private static final long serialVersionUID = 1L;

	public UnexpectedDDLException(String message) {
		super(message);
	}
}
