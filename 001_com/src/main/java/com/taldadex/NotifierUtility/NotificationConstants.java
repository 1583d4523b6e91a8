/*
 * Holds the monitoring category name and the resolution templates. getResolution formats the
 * template chosen by prefix with the component name for a UUID.
 */
package com.taldadex.NotifierUtility;

import com.taldadex.NotifierUtility.Utility.Util;
import com.alrivo.uuid.UUID;

import java.util.HashMap;

public class NotificationConstants {

	public static final String MONITORING = "Monitoring";
	
	public enum NotificationResolutionPrefix {
		MONITOR,
		NONE,
		DDL_HALT
	}
	
	@SuppressWarnings("serial")
	static private HashMap<NotificationResolutionPrefix, String> resolutiMap = new HashMap<NotificationConstants.NotificationResolutionPrefix, String>() {
		{
			put(NotificationResolutionPrefix.MONITOR,"Monitor %s. If disconnect continues, please check to see if your source is available.");
			put(NotificationResolutionPrefix.NONE,"none");
			put(NotificationResolutionPrefix.DDL_HALT,"Resolve conflicts between your source and target schemas then drop & recreate the Taldadex app\u201d");
		}
	};

	/**
	 * String.format ignores extra arguments, so NONE always yields "none", while MONITOR with
	 * component name S1 yields "Monitor S1. If disconnect continues, ...".
	 */
	static public String getResolution(NotificationResolutionPrefix notificationResolutionPrefix,UUID sourceUUID) {
		return String.format(resolutiMap.get(notificationResolutionPrefix),Util.getComponentName(sourceUUID));
	}
}
