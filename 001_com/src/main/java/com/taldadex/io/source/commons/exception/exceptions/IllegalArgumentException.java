/*
 * Same contract as the JMS variant: an unchecked exception whose suggested actions accumulate
 * through the chainable setter and come back as an array copy in insertion order.
 */
package com.taldadex.io.source.commons.exception.exceptions;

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
	
	/**
	 * Appends only; calling it twice with the same text stores that text twice.
	 */
	public IllegalArgumentException setSuggestedActions(String suggestedAction) {
		this.suggestedActions.add(suggestedAction);
		return this;
	}
	
	public String[] getSuggestedActions() {
		return suggestedActions.toArray(new String[suggestedActions.size()]);
	}
}
