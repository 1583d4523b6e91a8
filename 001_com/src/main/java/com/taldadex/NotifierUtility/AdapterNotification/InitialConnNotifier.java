/*
 * Builds the info notification for the first successful connection, naming the component for the
 * UUID. The payload is not read, and the NONE resolution yields "none" because its template has no
 * placeholder.
 */
package com.taldadex.NotifierUtility.AdapterNotification;

import com.taldadex.NotifierUtility.NotificationConstants;
import com.taldadex.NotifierUtility.Utility.Util;
import com.alrivo.runtime.notification.NotificationEvent;
import com.alrivo.uuid.UUID;

import java.util.HashMap;

public class InitialConnNotifier extends AdapterNotifierIntf {

	@Override
	String getTitle(UUID uuid) {
		return "Connection successful";
	}

	@Override
	String getMessage(UUID uuid,HashMap<NotificationPayload,String> payLoad) {
		return String.format("Connection established with %s.",Util.getComponentName(uuid));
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
