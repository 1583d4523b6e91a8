/*
 * Copybook file format choices mapped to integer codes by getValue; FREE_FORMAT is 9, which skips
 * codes 5 to 8.
 */
package com.alrivo.source.lib.enums;

public enum CopybookFileFormatOptions {
	USE_STANDARD_COLUMNS(1),
	USE_SUPPLIED_COLUMNS(2),
	USE_COLS_6_TO_80(3),
	USE_LONG_LINE(4),
	FREE_FORMAT(9);
	int value;

	CopybookFileFormatOptions(int value)
	{
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
