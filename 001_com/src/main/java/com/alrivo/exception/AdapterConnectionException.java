/*
 * Connection-failure variant of AdapterHaltableException; every constructor delegates to the
 * matching parent constructor.
 */
package com.alrivo.exception;

public class AdapterConnectionException extends AdapterHaltableException
{
	public AdapterConnectionException()
	{
		// With no arguments a fixed shutdown message is used, so callers that pass nothing still
		// get a readable message.
		super("Resource not available. Source is going to Shutdown");
	}

	public AdapterConnectionException(Exception exp)
	{
		super(exp);
	}

	public AdapterConnectionException(Throwable cause)
	{
		super(cause);
	}

	public AdapterConnectionException(String msg, Throwable cause, boolean enableSuppression, boolean writeableStackTrace)
	{
		super(msg, cause, enableSuppression, writeableStackTrace);
	}

	public AdapterConnectionException(String errMsg, Throwable cause)
	{
		super(errMsg, cause);
	}

	public AdapterConnectionException(String msg)
	{
		super(msg);
	}
}
