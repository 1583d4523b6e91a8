/*
 * Detailer for the source IllegalArgumentException; it ignores the throwable it is given and
 * always returns one fixed message.
 */
package com.taldadex.io.source.commons.exception.detailer;

import com.alrivo.errorhandling.detailer.ExceptionDetailerIntf;
import com.alrivo.errorhandling.detailer.ExternalExceptionDetailer;

public class IllegalArgumentExceptionDetailer extends ExternalExceptionDetailer {

	private static final ExceptionDetailerIntf exceptionDetailer = new IllegalArgumentExceptionDetailer();
	
	public static ExceptionDetailerIntf getInstance() {
		return exceptionDetailer;
	}
	
	@Override
	public String[] getSuggestedActions(Throwable e) {
		// A new array is built on each call, so a caller that edits the result does not change
		// later results.
		return new String[] { MessageConstants.INVALID_ARGUMENT_EXCEPTION };
	}

}
