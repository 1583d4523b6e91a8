/*
 * Copybook dialect choices, each mapped by getValue to an integer code. All codes come from the
 * private DialectOptions table except Intel, which is fixed at 0.
 */
package com.alrivo.source.lib.enums;

public enum CopybookDialectOptions {
	Mainframe(DialectOptions.Mainframe),
	Fujitsu(DialectOptions.Fujitsu),
	OpenCobol(DialectOptions.OpenCobol),
	MicroFocus(DialectOptions.MicroFocus),
	Intel(0),
	BigEndian(DialectOptions.BigEndian);


	int value;

	CopybookDialectOptions(int value)
	{
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * The codes are not in declaration order (BigEndian is 3 while MicroFocus is 21), so getValue
	 * cannot be replaced by ordinal().
	 */
	private static class DialectOptions {
		public static final int Mainframe = 1;
		public static final int Fujitsu = 2;
		public static final int OpenCobol = 4;
		public static final int MicroFocus = 21;
		public static final int BigEndian = 3;
	}
}
