/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.common.exc;

/**
 * Unchecked failure of an adapter.
 */
public class AdapterRuntimeException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public AdapterRuntimeException(String message) {
		super(message);
	}
}
