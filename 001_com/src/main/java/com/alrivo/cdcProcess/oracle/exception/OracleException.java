package com.alrivo.cdcProcess.oracle.exception;

/**
 * Checked failure of the Oracle capture code. The message is the Error's "code : text", then two
 * spaces, then the detail.
 */
public class OracleException extends Exception {

	private static final long serialVersionUID = 1L;

	public OracleException(Error error, String message) {
		super(error.toString() + "  " + message);
	}
}
