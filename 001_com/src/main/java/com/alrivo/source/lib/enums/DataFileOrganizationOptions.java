/*
 * Data file organization choices, each mapped by getValue to an integer code from the private
 * FileOrganizationOptions table.
 */
package com.alrivo.source.lib.enums;

public enum DataFileOrganizationOptions {

	Default(FileOrganizationOptions.Default),
	Text(FileOrganizationOptions.Text),
	UnicodeText(FileOrganizationOptions.UnicodeText),
	FixedLength(FileOrganizationOptions.FixedLength),
	UnicodeFixedLength(FileOrganizationOptions.UnicodeFixedLength),
	Variable(FileOrganizationOptions.Variable),
	VariableDump(FileOrganizationOptions.VariableDump),
	VariableOpen(FileOrganizationOptions.VariableOpen);

	int value;

	DataFileOrganizationOptions(int value)
	{
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * The codes are sparse and out of declaration order (UnicodeText is 90 and FixedLength is 2),
	 * so store or compare getValue rather than ordinal() or declaration position.
	 */
	private static class FileOrganizationOptions{
		public static final int Default=0;
		public static final int Text=1;
		public static final int UnicodeText=90;
		public static final int FixedLength=2;
		public static final int UnicodeFixedLength=10;
		public static final int Variable=4;
		public static final int VariableDump=5;
		public static final int VariableOpen=8;
	}

}
