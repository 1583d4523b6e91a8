package com.alrivo.exception;

/**
 * Error codes that a ColumnMapException can carry; getErrorCode reports the number. No column
 * mapping error is defined with a code yet, so the exception is built from messages alone.
 */
public enum Error {
	;

	public int type;

	public int getType() {
		return type;
	}
}
