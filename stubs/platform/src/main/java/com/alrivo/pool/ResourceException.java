/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.pool;

/**
 * A pooled resource could not be created, handed out or closed.
 */
public class ResourceException extends Exception {
	private static final long serialVersionUID = 1L;

	public ResourceException(String message) {
		super(message);
	}

	public ResourceException(String message, Throwable cause) {
		super(message, cause);
	}
}
