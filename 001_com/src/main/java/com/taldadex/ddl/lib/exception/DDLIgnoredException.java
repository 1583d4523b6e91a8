package com.taldadex.ddl.lib.exception;

/**
 * Thrown when a DDL is not propagated: CDDLAction is Ignore, the DDL matches the filter list, or
 * its table is excluded or unknown.
 */
public class DDLIgnoredException extends Exception {

	private static final long serialVersionUID = 1L;

	public DDLIgnoredException(String message) {
		super(message);
	}
}
