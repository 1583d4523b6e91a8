package com.alrivo.source.lib.prop;

/**
 * How often and how long to wait when retrying a connection.
 */
public class RetryPolicy {

	private final int maxRetries;
	private final long retryWait;

	/**
	 * @param retryWait wait between attempts in milliseconds
	 */
	public RetryPolicy(int maxRetries, long retryWait) {
		this.maxRetries = maxRetries;
		this.retryWait = retryWait;
	}

	public int getMaxRetries() {
		return maxRetries;
	}

	/**
	 * The wait between attempts in milliseconds.
	 */
	public long getRetryWait() {
		return retryWait;
	}
}
