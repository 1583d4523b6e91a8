/*
 * Checked exception that carries only a message string.
 */
package com.taldadex.cdcProcess.partialWAEventProcessor.exception;

public class NoPartialHandlerFound extends Exception
{
	public NoPartialHandlerFound(String errMsg)
	{
		super(errMsg);
	}
}
