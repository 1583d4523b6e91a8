/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.runtime;

import com.alrivo.runtime.notification.NotificationEvent;
import com.alrivo.uuid.UUID;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The server the adapters run in. The stand-in's notification stream is its log.
 */
public class BaseServer {
	private static final Logger logger = LogManager.getLogger(BaseServer.class);
	private static final BaseServer server = new BaseServer();

	public final UUID sessionID = new UUID(System.currentTimeMillis());

	public static BaseServer getBaseServer() {
		return server;
	}

	public void publishToNotificationStream(NotificationEvent event) {
		logger.info("Notification: " + event);
	}
}
