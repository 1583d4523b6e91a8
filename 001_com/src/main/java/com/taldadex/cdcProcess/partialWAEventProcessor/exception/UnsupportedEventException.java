/*
 * Checked exception thrown when the fetcher refuses an event in getEnrichedWAEvent.
 */
package com.taldadex.cdcProcess.partialWAEventProcessor.exception;

public class UnsupportedEventException extends Exception
{

	public UnsupportedEventException(String errMsg)
	{
		super(errMsg);
	}

}
