/*
 * Unchecked exception that collects suggested actions. The setter appends rather than replaces, so
 * chained calls build a list that the getter copies into an array.
 */
package com.taldadex.io.jms.commons.exception.exceptions;

import java.util.ArrayList;

public class IllegalArgumentException extends RuntimeException {

	private ArrayList<String> suggestedActions = new ArrayList<String>();
	
	public IllegalArgumentException(Throwable cause) {
		super(cause);
	}

	public IllegalArgumentException(String message) {
		super(message);
	}
	
	public IllegalArgumentException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public IllegalArgumentException setSuggestedActions(String suggestedAction) {
		this.suggestedActions.add(suggestedAction);
		return this;
	}
	
	public String[] getSuggestedActions() {
		// Keeps insertion order and duplicates: setSuggestedActions("a").setSuggestedActions("b")
		// yields {"a","b"}, and with no calls the result is an empty array.
		return suggestedActions.toArray(new String[suggestedActions.size()]);
	}

}
