/*
 * Haltable exception for an illegal argument, built from a message with or without a cause.
 */
package com.alrivo.exception;

public class AdapterIllegalArgumentException extends AdapterHaltableException
{

	public AdapterIllegalArgumentException(String errMsg, Throwable cause)
	{
		super(errMsg, cause);
	}

	public AdapterIllegalArgumentException(String errMsg)
	{
		super(errMsg);
	}
}
