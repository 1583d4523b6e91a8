/*
 * Haltable exception for illegal access, built from a wrapped exception or a message with cause.
 */
package com.alrivo.exception;

public class AdapterIllegalAccessException extends AdapterHaltableException
{
	public AdapterIllegalAccessException(Exception exp)
	{
		super(exp);
	}

	public AdapterIllegalAccessException(String errMsg, Throwable cause)
	{
		super(errMsg, cause);
	}
}
