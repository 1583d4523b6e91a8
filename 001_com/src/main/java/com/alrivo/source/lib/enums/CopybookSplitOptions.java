/*
 * Copybook split choices, each mapped by getValue to an integer code from the private
 * CopybookSplitTypeOptions table.
 */
package com.alrivo.source.lib.enums;

public enum CopybookSplitOptions {

	None(CopybookSplitTypeOptions.None),
	Redefine(CopybookSplitTypeOptions.Redefine),
	Level01(CopybookSplitTypeOptions.Level01),
	TopLevel(CopybookSplitTypeOptions.TopLevel),
	HighestRepeating(CopybookSplitTypeOptions.HighestRepeating);

	int value;

	CopybookSplitOptions(int value)
	{
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * The codes run from 0 to 4 in declaration order, so they equal ordinal() today. getValue
	 * reads this table, however, so it stays correct if the constants are reordered.
	 */
	private static class CopybookSplitTypeOptions {
		public static final int None=0;
		public static final int Redefine=1;
		public static final int Level01=2;
		public static final int TopLevel=3;
		public static final int HighestRepeating=4;
	}

}
