/*
 * Keys of the optional payload map that notifiers read message details from.
 */
package com.taldadex.NotifierUtility.AdapterNotification;

public enum NotificationPayload {
	DDL_STATEMEMT,
	DML_STATEMENT,
	ISC_OBJECT_NAME,
}
