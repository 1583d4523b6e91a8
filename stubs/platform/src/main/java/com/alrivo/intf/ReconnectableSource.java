/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.intf;

/**
 * A source the platform reconnects after a connection failure.
 */
public interface ReconnectableSource {
	boolean isReconnectable();

	int getRetryInterval();

	int getMaxRetry();

	void checkForReconnect() throws Exception;

	void sendConnFailureNotification();

	void sendReconectNotification();
}
