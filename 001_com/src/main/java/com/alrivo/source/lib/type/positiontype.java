/*
 * Six position kinds: EOF, SOF, timestamp, LSN, offset and LSN restart.
 */
package com.alrivo.source.lib.type;

public enum positiontype {
	WA_POSITION_EOF,
	WA_POSITION_TIMESTAMP,
	WA_POSITION_LSN,
	WA_POSITION_SOF,
	WA_POSITION_OFFSET,
	WA_POSITION_LSN_RESTART
}
