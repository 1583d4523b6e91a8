/*
 * Detailed exception whose superclass internal flag is always false.
 */
package com.alrivo.source.errorHandling;

public class MSSqlExternalException extends MSSqlDetailedException {
	
	public MSSqlExternalException(Error errCode, String msg) {
		super(errCode, msg, false);
	}


}
