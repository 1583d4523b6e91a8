/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.errorhandling.detailer;

/**
 * Detailer for exceptions caused outside the adapter (configuration, database, network). The
 * message defaults to the exception's own; subclasses supply the suggested actions.
 */
public abstract class ExternalExceptionDetailer implements ExceptionDetailerIntf {

	@Override
	public String getErrorMessage(Throwable t) {
		return t.getMessage();
	}

	@Override
	public abstract String[] getSuggestedActions(Throwable t);
}
