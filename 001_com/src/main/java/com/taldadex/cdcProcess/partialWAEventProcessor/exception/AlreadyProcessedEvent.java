/*
 * Checked exception declared by the fetcher hooks getOperationName and proceedWithProcessing.
 */
package com.taldadex.cdcProcess.partialWAEventProcessor.exception;

public class AlreadyProcessedEvent extends Exception
{

	public AlreadyProcessedEvent(String errMsg)
	{
		super(errMsg);
	}

}
