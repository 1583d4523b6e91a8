/*
 * Detailer for InvalidRecordException; whatever throwable is passed, it answers with the single
 * data/schema message from MessageConstants.
 */
package com.taldadex.io.source.commons.exception.detailer;

import com.alrivo.errorhandling.detailer.ExceptionDetailerIntf;
import com.alrivo.errorhandling.detailer.ExternalExceptionDetailer;

public class InvalidRecordExceptionDetailer extends ExternalExceptionDetailer {

	private static final ExceptionDetailerIntf exceptionDetailer = new InvalidRecordExceptionDetailer();
	
	public static ExceptionDetailerIntf getInstance() {
		return exceptionDetailer;
	}
	
	@Override
	public String[] getSuggestedActions(Throwable e) {
		// Built fresh on each call, so any change a caller makes to the returned array stays local
		// to that caller.
		return new String[] { MessageConstants.INVALID_RECORD_EXCEPTION };
	}

}
