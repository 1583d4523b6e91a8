package com.alrivo.source.lib.meta;

import com.alrivo.source.lib.constant.Constant;

import java.nio.ByteBuffer;

public class IntegerColumn extends Column {
	public IntegerColumn() {
		setType(Constant.fieldType.INTEGER);
	}

	@Override
	public int getLengthOfString(ByteBuffer bBuf, int startingLocation) {
		return 0;
	}

	@Override
	public Column clone() {
		return new IntegerColumn();
	}
}
