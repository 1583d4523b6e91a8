/*
 * Hooks a writer exposes around a batch retry, plus a buffer flush.
 */
package com.alrivo.writer.interfaces;

public interface BatchRetriableWriter 
{
	public void preBatchRetry() throws Exception;
	public void postBatchRetry() throws Exception;
	public void flushBuffer() throws Exception;
	
}
