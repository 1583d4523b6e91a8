/*
 * Builds the info notification for a DDL operation that the configuration says to ignore, quoting
 * the statement from the payload. The UUID is used only for the resolution lookup, which gives
 * "none".
 */
package com.taldadex.NotifierUtility.AdapterNotification;

import com.taldadex.NotifierUtility.NotificationConstants;
import com.alrivo.runtime.notification.NotificationEvent;
import com.alrivo.uuid.UUID;

import java.util.HashMap;

public class DDLIgnnoredNotifier extends AdapterNotifierIntf {


	@Override
	String getTitle(UUID uuid) {
		return "DDL Operation Ignored";
	}

	@Override
	String getMessage(UUID uuid,HashMap<NotificationPayload,String> payLoad) {
		// A missing DDL_STATEMEMT entry leaves null, which String.format prints as "null" inside
		// the message.
		String ddlString = payLoad.get(NotificationPayload.DDL_STATEMEMT);		
		return String.format("Taldadex observed a DDL operation %s and ignored it as specified by your configuration.",ddlString);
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
