package com.alrivo.source.lib.intf;

import com.alrivo.source.lib.type.positiontype;

/**
 * Where a session starts reading: the kind of position and its value, for example the bytes of
 * "LSN:0x..." or of "TIME:...", or null for the end of the log.
 */
public interface IPosition {
	positiontype getPositionType();

	byte[] getPositionValue();
}
