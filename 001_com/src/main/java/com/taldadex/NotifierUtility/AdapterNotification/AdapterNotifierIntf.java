/*
 * Publishes monitoring notifications. sendNotification looks up the notifier registered for a type
 * and runs its final notify method. notify asks the subclass for a title, message, message type
 * and resolution, wraps them in a NotificationEvent and publishes it through the base server.
 * Subclasses supply only these four pieces.
 */
package com.taldadex.NotifierUtility.AdapterNotification;

import com.taldadex.NotifierUtility.NotificationConstants;
import com.alrivo.runtime.BaseServer;
import com.alrivo.runtime.notification.NotificationEvent;
import com.alrivo.uuid.UUID;

import java.util.HashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class AdapterNotifierIntf {

	private static final Logger logger = LogManager.getLogger(AdapterNotifierIntf.class);
	
	/**
	 * Double-brace initialisation fills the table once when the class loads, and each notifier
	 * instance is shared by every call of its type.
	 */
	@SuppressWarnings("serial")
	static private HashMap<NotificationType,AdapterNotifierIntf> notifLookup = new HashMap<NotificationType,AdapterNotifierIntf>() {
		{
			put(NotificationType.INITIAL_CONNECTION_SUCCESS,new InitialConnNotifier());
			put(NotificationType.CONNECTION_RETRY_SUCCESS,new ConnSuccessNotifier());
			put(NotificationType.CONNENCTION_FAILURE,new ConnFailNotifier());
			put(NotificationType.DDL_PROCESSED,new DDLProcessedNotifier());
			put(NotificationType.DDL_IGNORED,new DDLIgnnoredNotifier());
			put(NotificationType.DDL_HALTED,new DDLHaltNotifier());
			put(NotificationType.DDL_QUISCED,new DDLQuisceNotifier());
			put(NotificationType.ISC_PROCESSED,new ISCProcessedNotifier());
			put(NotificationType.DML_IGNORED,new DMLIgnoredNotifier());
		}
	};
	
	/**
	 * Any exception while building or publishing the event, including one thrown by a subclass
	 * method, is logged with the class name and UUID and is never rethrown to the caller.
	 */
	final void notify(UUID uuid,HashMap<NotificationPayload,String> payLoad) {

		try {
			NotificationEvent notificationEvent = new NotificationEvent(NotificationConstants.MONITORING,uuid,getTitle(uuid),getMessage(uuid,payLoad),getMessageType(),getResolution(uuid));
			BaseServer.getBaseServer().publishToNotificationStream(notificationEvent);			
		} catch (Exception exception) {
			String errorString = "Failed to publish Notification for \""+getClass().getSimpleName()+"\" for UUID "+uuid+" due to the following exception. "+exception.getMessage();
			logger.error(errorString);
		}
	}

	abstract String getTitle(UUID uuid);
	abstract String getMessage(UUID uuid,HashMap<NotificationPayload,String> payLoad);
	abstract NotificationEvent.MessageType getMessageType();
	abstract String getResolution(UUID uuid);

	/**
	 * Sends an empty payload, so a notifier that reads a payload key gets null, which
	 * String.format prints as "null".
	 */
	static public void sendNotification(NotificationType notificationType,UUID uuid) {
		sendNotification(notificationType,uuid,new HashMap<NotificationPayload,String>());
	}

	static public void sendNotification(NotificationType notificationType,UUID uuid,HashMap<NotificationPayload,String>payLoad) {
		notifLookup.get(notificationType).notify(uuid,payLoad);
	}
}
