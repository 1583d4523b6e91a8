/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.pool;

import com.alrivo.runtime.utils.StringUtils;

import java.util.Map;

/**
 * How often and how long to retry opening a connection, from a policy string such as
 * "timeOut=30, retryInterval=30, maxRetries=3" (seconds; keys matched regardless of case).
 */
public class RetryPolicy {
	private int timeOut = 30;
	private int retryInterval = 30;
	private int maxRetries = 3;

	public static RetryPolicy get(String policy) {
		RetryPolicy retryPolicy = new RetryPolicy();
		Map<String, Object> pairs = StringUtils.getKeyValuePairs(policy, ",", "=");
		for (Map.Entry<String, Object> pair : pairs.entrySet()) {
			int value = Integer.parseInt(pair.getValue().toString());
			if (pair.getKey().equalsIgnoreCase("timeOut"))
				retryPolicy.timeOut = value;
			else if (pair.getKey().equalsIgnoreCase("retryInterval"))
				retryPolicy.retryInterval = value;
			else if (pair.getKey().equalsIgnoreCase("maxRetries"))
				retryPolicy.maxRetries = value;
		}
		return retryPolicy;
	}

	public int getTimeOut() {
		return timeOut;
	}

	public int getRetryInterval() {
		return retryInterval;
	}

	public int getMaxRetries() {
		return maxRetries;
	}
}
