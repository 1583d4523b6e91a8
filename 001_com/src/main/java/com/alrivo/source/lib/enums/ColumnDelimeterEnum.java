/*
 * Named column delimiter choices, each holding the one-character string that getValue returns; for
 * example, PIPE gives |.
 */
package com.alrivo.source.lib.enums;

public enum ColumnDelimeterEnum {
	
	BACKQUOTE("`"),
	CARET("^"),
	COMMA(","),
	PIPE("|"),
	SEMICOLON(";");
	private final String value;
	ColumnDelimeterEnum(final String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
