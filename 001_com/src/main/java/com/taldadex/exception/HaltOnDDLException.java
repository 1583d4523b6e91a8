package com.taldadex.exception;

/**
 * Thrown by the type evolution manager when CDDLAction is Halt: the DDL stops the reader.
 */
public class HaltOnDDLException extends Exception {

	private static final long serialVersionUID = 1L;

	public HaltOnDDLException(String message) {
		super(message);
	}
}
