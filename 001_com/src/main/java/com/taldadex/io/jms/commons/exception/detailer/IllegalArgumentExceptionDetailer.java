/*
 * Supplies suggested actions for the JMS IllegalArgumentException. Actions attached to the
 * exception win, and the fixed default message is used only when none were attached.
 */
package com.taldadex.io.jms.commons.exception.detailer;

import com.alrivo.errorhandling.detailer.ExceptionDetailerIntf;
import com.alrivo.errorhandling.detailer.ExternalExceptionDetailer;

public class IllegalArgumentExceptionDetailer extends ExternalExceptionDetailer {

	private static final ExceptionDetailerIntf exceptionDetailer = new IllegalArgumentExceptionDetailer();
	
	public static ExceptionDetailerIntf getInstance() {
		return exceptionDetailer;
	}
	
	@Override
	public String[] getSuggestedActions(Throwable e) {
		// Assumes e is the JMS IllegalArgumentException, which is the class the transitioner
		// registers this detailer for; any other throwable fails the cast.
		if (((com.taldadex.io.jms.commons.exception.exceptions.IllegalArgumentException)e).getSuggestedActions().length != 0) {
			return ((com.taldadex.io.jms.commons.exception.exceptions.IllegalArgumentException)e).getSuggestedActions();
		}
		return new String[] { "Please provide valid argument for property" };
	}
}
