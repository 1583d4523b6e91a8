/*
 * Haltable exception for bad configuration; the no-argument constructor uses a fixed generic
 * message.
 */
package com.alrivo.exception;

public class ImproperConfigurationException extends AdapterHaltableException
{
	private static final long serialVersionUID = 1L;

	public ImproperConfigurationException(String err)
	{
		super(err);
	}

	public ImproperConfigurationException()
	{
		super("Improper Configuration");
	}

	public ImproperConfigurationException(String errMsg, Throwable cause)
	{
		super(errMsg, cause);
	}
}
