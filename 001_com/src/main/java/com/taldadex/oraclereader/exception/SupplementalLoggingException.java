/*
 * Unchecked exception holding a message, an optional summary and a list of suggested actions; both
 * setters return this so they can chain after construction.
 */
package com.taldadex.oraclereader.exception;

import java.util.ArrayList;

public class SupplementalLoggingException extends RuntimeException {
	private String summary;

	private ArrayList<String> suggestedActions = new ArrayList<String>();

	public SupplementalLoggingException(String errorMsg) {
		super(errorMsg);
	}

	/**
	 * Overwrites any earlier summary; getSummary returns null if this was never called.
	 */
	public SupplementalLoggingException setSummary(String summary) {
		this.summary = summary;
		return this;
	}

	public String getSummary() {
		return summary;
	}

	public SupplementalLoggingException setSuggestedActions(String suggestedAction) {
		suggestedActions.add(suggestedAction);
		return this;
	}

	public String[] getSuggestedActions() {
		return suggestedActions.toArray(new String[suggestedActions.size()]);
	}

}
