/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.common.exc;

import java.util.Arrays;

/**
 * A marker table the reader needs does not exist or cannot be read. Carries the actions to suggest.
 */
public class MarkerTableNotFoundException extends Exception {
	private static final long serialVersionUID = 1L;
	private String[] suggestedActions = new String[0];

	public MarkerTableNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}

	/** Adds an action to those already suggested; calls chain. */
	public MarkerTableNotFoundException setSuggestedActions(String action) {
		this.suggestedActions = Arrays.copyOf(suggestedActions, suggestedActions.length + 1);
		this.suggestedActions[suggestedActions.length - 1] = action;
		return this;
	}

	public String[] getSuggestedActions() {
		return suggestedActions;
	}
}
