package com.alrivo.source.lib.meta;

import com.alrivo.source.lib.constant.Constant;

import java.nio.ByteBuffer;

public class StringColumn extends Column {
	public StringColumn() {
		setType(Constant.fieldType.STRING);
	}

	/**
	 * The column's size when set; otherwise the string runs to the end of the buffer's data.
	 */
	@Override
	public int getLengthOfString(ByteBuffer bBuf, int startingLocation) {
		if (getSize() > 0) {
			return getSize();
		}
		return Math.max(bBuf.limit() - startingLocation, 0);
	}

	@Override
	public Column clone() {
		return new StringColumn();
	}
}
