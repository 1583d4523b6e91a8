package com.alrivo.source.lib.constant;

/**
 * Base of the reader constant classes: byte sizes of the fixed-width fields, the field types of
 * the byte-decoding columns, and the states the sql_redo character parsers report.
 */
public class Constant {

	public static final int BYTE_SIZE = 1;
	public static final int INTEGER_SIZE = 4;
	public static final int LONG_SIZE = 8;

	/**
	 * The kind of value a lib.meta column decodes from bytes.
	 */
	public enum fieldType {
		BYTE,
		SHORT,
		INTEGER,
		LONG,
		STRING
	}

	/**
	 * What a parser state reports for one character: NORMAL for a character inside a name or
	 * value, the bracket and end-of-column marks, the keyword marks, or ERROR.
	 */
	public enum status {
		NORMAL,
		OPEN_BRK,
		CLOSE_BRK,
		END_OF_COLUMN,
		END_OF_COLUMN_QUOTED,
		COLUMN_IS_ROWID,
		COLUMN_NAME_START,
		COLUMN_NAME_END,
		COLUMN_DATA_START,
		BEFORE_IMAGE_START,
		ERROR
	}
}
