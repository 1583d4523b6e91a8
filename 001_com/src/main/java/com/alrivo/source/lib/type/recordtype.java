/*
 * Seven record kinds: control, metadata, data, error, NOOP, DDL and status.
 */
package com.alrivo.source.lib.type;

public enum recordtype {
	
	WA_CONTROL,
	WA_METADATA,
	WA_DATA,
	WA_ERROR,
	WA_NOOP,
	WA_DDL,
	WA_STATUS

}
