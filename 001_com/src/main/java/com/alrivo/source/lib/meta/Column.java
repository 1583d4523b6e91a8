package com.alrivo.source.lib.meta;

import com.alrivo.source.lib.constant.Constant;
import com.taldadex.cdc.SizeOfProcessor.SizeOfFactory;
import com.taldadex.cdc.SizeOfProcessor.SizeofProcessor;

import java.nio.ByteBuffer;

/**
 * A column: its name, position and size, and the kind of value it holds.
 */
public abstract class Column {

	String name;
	int index;
	int size;
	Constant.fieldType type;

	/**
	 * Measures this column's values. It starts as the handler that always throws, so Sizeof
	 * replaces it with the handler for the first value's class and keeps that one.
	 */
	public SizeofProcessor sizeofProcessor = SizeOfFactory.defaultHandler;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * Size in bytes of a fixed-width value; 0 when not set.
	 */
	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void setType(Constant.fieldType type) {
		this.type = type;
	}

	/**
	 * Number of bytes a string value takes in the buffer from startingLocation; 0 for columns
	 * that do not hold strings.
	 */
	public abstract int getLengthOfString(ByteBuffer bBuf, int startingLocation);

	/**
	 * A fresh, empty column of the same kind.
	 */
	public abstract Column clone();
}
