/*
 * Four return statuses: OK, error, warning and info; constants only.
 */
package com.alrivo.source.lib.type;

/**
 * Return status values.
 */
public enum returnstatus {

	WA_STATUS_OK,
	WA_STATUS_ERROR,
	WA_STATUS_WARN,
	WA_STATUS_INFO

}
