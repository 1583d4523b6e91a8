package com.taldadex.specialNameHandler;

import java.util.Locale;

/**
 * Gives the name parser for a database type: OracleParser for Oracle, otherwise one that keeps
 * the case of unquoted names.
 */
public class ParserFactory {

	public static Parser getParser(String dbType) {
		if (dbType != null && dbType.toLowerCase(Locale.ROOT).contains("oracle")) {
			return new OracleParser();
		}
		return new Parser() {
		};
	}
}
