/*
 * Message-only checked exception that the exception handler builder throws when required settings
 * are missing.
 */
package com.alrivo.exception;

public class BaseExceptionHandlerImproperConfigurationException extends Exception
{
	private static final long serialVersionUID = 1L;

	public BaseExceptionHandlerImproperConfigurationException(String msg)
	{
		super(msg);
	}
}
