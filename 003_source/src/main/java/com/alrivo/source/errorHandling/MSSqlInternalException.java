/*
 * Plain MSSqlException flagged as internal, without the detailed display fields.
 */
package com.alrivo.source.errorHandling;

public class MSSqlInternalException extends MSSqlException {

	public MSSqlInternalException(Error errCode, String msg) {
		super(errCode, msg, true);
	}

}
