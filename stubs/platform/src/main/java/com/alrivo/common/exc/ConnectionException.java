/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.common.exc;

/**
 * A connection to an external system could not be made or was lost.
 */
public class ConnectionException extends Exception {
	private static final long serialVersionUID = 1L;

	public ConnectionException(String message) {
		super(message);
	}

	public ConnectionException(Throwable cause) {
		super(cause);
	}

	public ConnectionException(String message, Throwable cause) {
		super(message, cause);
	}
}
