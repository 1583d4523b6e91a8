/*
 * Decodes two bytes big-endian into an unsigned 0–65535 int, e.g. 0x01,0x02 gives 258.
 */
package com.alrivo.source.lib.utils;

public class ByteUtil {
	
	public static int bytesToShort(byte[] bytes, int startPos) {
	    return  ((bytes[startPos] & 0xff) << 8) +
	              (bytes[startPos+1] & 0xff);
	}

}
