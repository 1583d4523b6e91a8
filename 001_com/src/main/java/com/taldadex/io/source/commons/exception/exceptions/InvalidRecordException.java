package com.taldadex.io.source.commons.exception.exceptions;

/**
 * Unchecked exception for a record a parser cannot read.
 */
public class InvalidRecordException extends RuntimeException {

	public InvalidRecordException(String message) {
		super(message);
	}
}
