/*
 * Unchecked exception that carries a message plus an ordered list of suggested actions, which
 * callers build up with chained setSuggestedActions calls.
 */
package com.taldadex.oraclereader.exception;

import java.util.ArrayList;

public class InvalidConnectionURLException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	private ArrayList<String> suggestedActions = new ArrayList<String>();
	
	public InvalidConnectionURLException(String errMsg){
		super(errMsg);
	}
	
	/**
	 * Each call appends one more action rather than replacing earlier ones, and returning this
	 * lets calls chain.
	 */
	public InvalidConnectionURLException setSuggestedActions(String suggestedAction){
		suggestedActions.add(suggestedAction);
		return this;
	}
	
	public String[] getSuggestedActions(){
		return suggestedActions.toArray(new String[suggestedActions.size()]);
	}

}
