/*
 * Builds the info notification sent when a connection retry succeeds, naming the component for the
 * UUID; the payload is ignored.
 */
package com.taldadex.NotifierUtility.AdapterNotification;

import com.taldadex.NotifierUtility.NotificationConstants;
import com.taldadex.NotifierUtility.Utility.Util;
import com.alrivo.runtime.notification.NotificationEvent;
import com.alrivo.uuid.UUID;

import java.util.HashMap;

public class ConnSuccessNotifier extends AdapterNotifierIntf {

	@Override
	String getTitle(UUID uuid) {
		return "Connection retry successful";
	}

	@Override
	String getMessage(UUID uuid,HashMap<NotificationPayload,String> payLoad) {
		return String.format("Connection retry with %s is successful.", Util.getComponentName(uuid));
	}

	@Override
	NotificationEvent.MessageType getMessageType() {
		return NotificationEvent.MessageType.info;
	}

	@Override
	String getResolution(UUID uuid) {
		// The NONE template has no placeholder, so the component name is dropped and the
		// resolution is the text "none".
		return NotificationConstants.getResolution(NotificationConstants.NotificationResolutionPrefix.NONE,uuid);
	}

}
