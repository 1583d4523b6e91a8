/*
 * Builds the info notification for a captured DDL operation, quoting the statement from the
 * payload and saying it will be published to subscribing streams and targets. The resolution is
 * "none".
 */
package com.taldadex.NotifierUtility.AdapterNotification;

import com.taldadex.NotifierUtility.NotificationConstants;
import com.alrivo.runtime.notification.NotificationEvent;
import com.alrivo.uuid.UUID;

import java.util.HashMap;

public class DDLProcessedNotifier extends AdapterNotifierIntf {


	@Override
	String getTitle(UUID uuid) {
		return "Captured Schema Evolution";
	}

	@Override
	String getMessage(UUID uuid,HashMap<NotificationPayload,String> payLoad) {
		// Reads DDL_STATEMEMT; when the caller sends no payload this is null and appears as
		// "null".
		String ddlString = payLoad.get(NotificationPayload.DDL_STATEMEMT);		
		return String.format("Taldadex captured a DDL operation %s and will publish it to all subscribing streams and targets.",ddlString);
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
