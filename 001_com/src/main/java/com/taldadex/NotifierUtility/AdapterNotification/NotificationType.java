/*
 * Kinds of notification that sendNotification looks up in the notifier table.
 */
package com.taldadex.NotifierUtility.AdapterNotification;

public enum NotificationType {

	INITIAL_CONNECTION_SUCCESS,
	CONNECTION_RETRY_SUCCESS,
	CONNENCTION_FAILURE,
	DDL_RECEIVED,
	DDL_PROCESSED,
	DDL_IGNORED,
	DDL_HALTED,
	DDL_QUISCED,
	ISC_PROCESSED,
	DML_IGNORED,
}
