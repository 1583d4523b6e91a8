/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.common.exc;

import com.alrivo.common.errors.Error;

/**
 * Checked failure of an adapter, optionally tagged with a platform error code.
 */
public class AdapterException extends Exception {
	private static final long serialVersionUID = 1L;
	private Error error;

	public AdapterException(String message) {
		super(message);
	}

	public AdapterException(String message, Throwable cause) {
		super(message, cause);
	}

	public AdapterException(Error error, Throwable cause) {
		super(error.toString(), cause);
		this.error = error;
	}

	public Error getError() {
		return error;
	}
}
