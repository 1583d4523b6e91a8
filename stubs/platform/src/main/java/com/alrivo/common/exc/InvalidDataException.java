/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.common.exc;

/**
 * The data read from a source cannot be parsed.
 */
public class InvalidDataException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public InvalidDataException(String message) {
		super(message);
	}
}
