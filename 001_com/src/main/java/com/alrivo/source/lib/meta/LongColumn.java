package com.alrivo.source.lib.meta;

import com.alrivo.source.lib.constant.Constant;

import java.nio.ByteBuffer;

public class LongColumn extends Column {
	public LongColumn() {
		setType(Constant.fieldType.LONG);
	}

	@Override
	public int getLengthOfString(ByteBuffer bBuf, int startingLocation) {
		return 0;
	}

	@Override
	public Column clone() {
		return new LongColumn();
	}
}
