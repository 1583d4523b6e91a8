/*
 * No-op implementation of BatchRetriableWriter, handed out as one shared instance that is created
 * on the first getInstance call.
 */
package com.alrivo.writer.interfaces;

public class DefaultBatchRetriableWriter implements BatchRetriableWriter 
{
	private static BatchRetriableWriter instance = null;
	
	public static BatchRetriableWriter getInstance()
	{
		if(instance==null)
			instance = new DefaultBatchRetriableWriter();
		
		return instance;
	}

	public void preBatchRetry() throws Exception
	{
		
	}

	public void postBatchRetry() throws Exception
	{

		
	}

	public void flushBuffer() throws Exception
	{

	}

}
