/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.errorhandling.detailer;

/**
 * Describes one kind of exception to the user: the message and the suggested actions.
 */
public interface ExceptionDetailerIntf {
	String getErrorMessage(Throwable t);

	String[] getSuggestedActions(Throwable t);
}
