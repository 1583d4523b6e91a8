/*
 * Decodes a big-endian signed 16-bit value from a byte range for columns of field type SHORT.
 */
package com.alrivo.source.lib.meta;

import com.alrivo.source.lib.constant.Constant;

import java.nio.ByteBuffer;

public class ShortColumn extends Column {
	public ShortColumn()
	{
		setType(Constant.fieldType.SHORT);
	}
	
	public Object getValue(byte[] bytes, int start, int lengthOfData)
	{
		if(bytes.length < start + lengthOfData)
		{
			return -1;
		}
		// big-endian: only the last two bytes are used
		long value = 0;
        int shiftBy = 0;
        // Only the last two bytes of the range count. For bytes 01 02 FF FE with length 4, the
        // value is 0xFFFE, which is cast to -2. A length of 0 yields 0.
        for (int i = lengthOfData - 1; shiftBy < 16 && i >= 0; i--, shiftBy += 8) {
            value |= ((long) (bytes[i + start] &  0xFF)) << shiftBy;
        }
        return (short) value;
	}
	
	@Override
	public int getLengthOfString(ByteBuffer bBuf, int startingLocation)
	{
		return 0;
	}
	
	@Override 
	public Column clone()
	{
		return new ShortColumn();
	}
}
