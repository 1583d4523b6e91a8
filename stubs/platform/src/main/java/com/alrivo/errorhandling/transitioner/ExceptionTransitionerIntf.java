/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.errorhandling.transitioner;

import com.alrivo.errorhandling.detailer.ExceptionDetailerIntf;

/**
 * Turns an exception a component raised into the message the platform shows when it halts.
 */
public interface ExceptionTransitionerIntf {
	ExceptionDetailerIntf getExceptionDetailer(Throwable t);

	String getDetailedMessage(Throwable t);
}
