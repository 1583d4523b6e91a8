/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.errorhandling.detailer;

/**
 * Detailer for exceptions that need no description of their own: reports the message as it is.
 */
public class DummyExceptionDetailer extends InternalExceptionDetailer {
	private static final ExceptionDetailerIntf instance = new DummyExceptionDetailer();

	public static ExceptionDetailerIntf getInstance() {
		return instance;
	}

	private DummyExceptionDetailer() {
	}
}
