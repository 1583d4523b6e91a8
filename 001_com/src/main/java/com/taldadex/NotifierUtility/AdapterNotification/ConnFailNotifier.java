/*
 * Builds the warning notification for a lost connection. It names the component found for the UUID
 * and uses the MONITOR resolution, whose template also inserts that component name.
 */
package com.taldadex.NotifierUtility.AdapterNotification;

import com.taldadex.NotifierUtility.NotificationConstants;
import com.taldadex.NotifierUtility.Utility.Util;
import com.alrivo.runtime.notification.NotificationEvent;
import com.alrivo.uuid.UUID;

import java.util.HashMap;

public class ConnFailNotifier extends AdapterNotifierIntf {

	@Override
	String getTitle(UUID uuid) {
		return "Connection lost";
	}

	@Override
	String getMessage(UUID uuid,HashMap<NotificationPayload,String> payLoad) {
		// The payload is not read, so the two-argument sendNotification form is enough for this
		// type.
		return String.format("Connection with %s lost. Connection retry has initiated.", Util.getComponentName(uuid));
	}

	@Override
	NotificationEvent.MessageType getMessageType() {
		return NotificationEvent.MessageType.warning;
	}

	@Override
	String getResolution(UUID uuid) {
		return NotificationConstants.getResolution(NotificationConstants.NotificationResolutionPrefix.MONITOR,uuid);
	}
}
