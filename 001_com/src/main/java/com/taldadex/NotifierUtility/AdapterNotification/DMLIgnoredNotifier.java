/*
 * Builds the info notification for a DML operation that the configuration says to ignore, quoting
 * the statement from the payload. The resolution is "none".
 */
package com.taldadex.NotifierUtility.AdapterNotification;

import com.taldadex.NotifierUtility.NotificationConstants;
import com.alrivo.runtime.notification.NotificationEvent;
import com.alrivo.uuid.UUID;

import java.util.HashMap;

public class DMLIgnoredNotifier extends AdapterNotifierIntf {


	@Override
	String getTitle(UUID uuid) {
		return "DML Operation Ignored";
	}

	@Override
	String getMessage(UUID uuid,HashMap<NotificationPayload,String> payLoad) {
		// Reads the DML_STATEMENT key, whatever the local variable's name suggests; a missing
		// entry appears as "null".
		String ddlString = payLoad.get(NotificationPayload.DML_STATEMENT);		
		return String.format("Taldadex observed a DML operation %s and ignored it as specified by your configuration.",ddlString);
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
