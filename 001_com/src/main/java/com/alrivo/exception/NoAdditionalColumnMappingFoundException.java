package com.alrivo.exception;

/**
 * NoAdditionalColumnMappingFoundException is Thrown when Custom Column mapping is not available.
 */
public class NoAdditionalColumnMappingFoundException extends Exception {
	/**
	 * A message is required; the second form also keeps the underlying cause.
	 */
	public NoAdditionalColumnMappingFoundException(String message) {
		super(message);
	}
	public NoAdditionalColumnMappingFoundException(String message, Throwable t) {
		super(message,t);
	}
}
