/*
 * Unchecked exception that wraps a failed batch's SQLException together with the events at the
 * start and end of that batch, so a caller can tell which events to retry.
 */
package com.alrivo.writer.exceptions;

import com.alrivo.event.Event;

import java.sql.SQLException;

public class BatchRetryException extends RuntimeException 
{
	private SQLException cause;
	private Event batchStart;
	private Event batchEnd;
	
	public BatchRetryException(SQLException exp, Event batchStart, Event batchEnd) 
	{
		// Both the message and the cause come from exp, so exp must not be null.
		super("Batch Execution failed due to : " + exp.getMessage(), exp);
		
		this.cause = exp;
		this.batchEnd = batchEnd;
		this.batchStart = batchStart;
	}

	public SQLException getCausedException()
	{
		return cause;
	}
	
	public Event getErroneousBatchStart()
	{
		return batchStart;
	}
	
	public Event getErroneousBatchEnd()
	{ 
		return batchEnd;
	}
	
	
}
