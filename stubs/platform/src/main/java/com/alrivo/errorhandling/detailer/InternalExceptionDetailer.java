/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.errorhandling.detailer;

/**
 * Detailer for failures inside the adapter: the message is the exception's own, with no action for
 * the user.
 */
public class InternalExceptionDetailer implements ExceptionDetailerIntf {

	@Override
	public String getErrorMessage(Throwable t) {
		return t.getMessage();
	}

	@Override
	public String[] getSuggestedActions(Throwable t) {
		return new String[0];
	}
}
