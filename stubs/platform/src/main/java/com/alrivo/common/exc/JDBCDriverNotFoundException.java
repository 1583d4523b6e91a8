/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.common.exc;

/**
 * No JDBC driver accepts the connection URL.
 */
public class JDBCDriverNotFoundException extends Exception {
	private static final long serialVersionUID = 1L;

	public JDBCDriverNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}
}
