/*
 * Builds the error notification for a halted unsupported DDL operation. The title names the
 * component for the UUID, the message quotes the statement from the payload, and the resolution
 * comes from the DDL_HALT template.
 */
package com.taldadex.NotifierUtility.AdapterNotification;

import com.taldadex.NotifierUtility.NotificationConstants;
import com.taldadex.NotifierUtility.Utility.Util;
import com.alrivo.runtime.notification.NotificationEvent;
import com.alrivo.uuid.UUID;

import java.util.HashMap;

public class DDLHaltNotifier extends AdapterNotifierIntf {

	@Override
	String getTitle(UUID uuid) {
		return String.format("Unsupported DDL Operation Halted %s",Util.getComponentName(uuid));
	}

	@Override
	String getMessage(UUID uuid,HashMap<NotificationPayload,String> payLoad) {
		// Needs the DDL_STATEMEMT key; without it the message shows "null" in place of the
		// statement.
		String ddlString = payLoad.get(NotificationPayload.DDL_STATEMEMT);
		return String.format("Taldadex encountered unsupported DDL operation %s",ddlString);
	}

	@Override
	NotificationEvent.MessageType getMessageType() {
		return NotificationEvent.MessageType.error;
	}

	@Override
	String getResolution(UUID uuid) {
		return NotificationConstants.getResolution(NotificationConstants.NotificationResolutionPrefix.DDL_HALT,uuid);
	}
}
