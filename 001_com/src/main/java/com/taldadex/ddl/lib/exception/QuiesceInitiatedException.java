package com.taldadex.ddl.lib.exception;

/**
 * Thrown when CDDLAction is Quiesce, after the table's type has evolved.
 */
public class QuiesceInitiatedException extends Exception {

	private static final long serialVersionUID = 1L;

	public QuiesceInitiatedException(String message) {
		super(message);
	}
}
