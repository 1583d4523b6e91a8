/*
 * Builds the info notification sent after a schema creation event is published, quoting the source
 * object name taken from the payload. The resolution is "none".
 */
package com.taldadex.NotifierUtility.AdapterNotification;

import com.taldadex.NotifierUtility.NotificationConstants;
import com.alrivo.runtime.notification.NotificationEvent;
import com.alrivo.uuid.UUID;

import java.util.HashMap;

public class ISCProcessedNotifier extends AdapterNotifierIntf {


	@Override
	String getTitle(UUID uuid) {
		return "Published Schema Creation Event";
	}

	@Override
	String getMessage(UUID uuid,HashMap<NotificationPayload,String> payLoad) {
		// Reads ISC_OBJECT_NAME, so callers need the three-argument sendNotification; with the
		// two-argument form the object name appears as "null".
		String objectName = payLoad.get(NotificationPayload.ISC_OBJECT_NAME);		
		return String.format("Taldadex has published a schema creation event for the source object %s to all subscribing streams and targets.",objectName);
	}

	@Override
	NotificationEvent.MessageType getMessageType() {
		return NotificationEvent.MessageType.info;
	}

	@Override
	String getResolution(UUID uuid) {
		return NotificationConstants.getResolution(NotificationConstants.NotificationResolutionPrefix.NONE,uuid);
	}

}
