/*
 * Checked exception, so callers must catch or declare it, carrying a message plus suggested
 * actions appended through chained setSuggestedActions calls.
 */
package com.taldadex.oraclereader.exception;

import java.util.ArrayList;

public class RACNodeInconsistentException extends Exception {
	private ArrayList<String> suggestedActions = new ArrayList<String>();
	
	public RACNodeInconsistentException(String msg) {
		super(msg);
	}
	
	public RACNodeInconsistentException setSuggestedActions(String suggestedAction){
		suggestedActions.add(suggestedAction);
		return this;
	}

	/**
	 * Returns the actions in insertion order, or an empty array when none were added.
	 */
	public String[] getSuggestedAction(){
		return suggestedActions.toArray(new String[suggestedActions.size()]);
	}

}
