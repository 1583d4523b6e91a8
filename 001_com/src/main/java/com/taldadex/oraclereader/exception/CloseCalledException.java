/*
 * Unchecked exception that carries only a message, with no extra state.
 */
package com.taldadex.oraclereader.exception;

public class CloseCalledException extends RuntimeException {
	
	public CloseCalledException(String errMsg){
		super(errMsg);
	}
}
