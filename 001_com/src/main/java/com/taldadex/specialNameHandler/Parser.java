package com.taldadex.specialNameHandler;

import com.taldadex.Identifier.StringParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads table list entries whose names may hold double-quoted parts. The defaults keep the case
 * of unquoted names; OracleParser folds them to upper case.
 */
public interface Parser {

	/**
	 * Splits at each separator outside double quotes. Entries are trimmed, keep their quotes, and
	 * empty entries are dropped: "A.T; \"b;c\".T ;" gives A.T and "b;c".T.
	 */
	default String[] split(String value, char separator) {
		List<String> entries = new ArrayList<String>();
		for (String entry : StringParser.split(value, separator)) {
			if (!entry.trim().isEmpty()) {
				entries.add(entry.trim());
			}
		}
		return entries.toArray(new String[entries.size()]);
	}

	/**
	 * Index of the first ch outside double quotes, or -1.
	 */
	default int indexOf(String value, char ch) {
		return StringParser.indexOf(value, ch, '"');
	}

	default boolean contains(String value, char ch) {
		return indexOf(value, ch) != -1;
	}

	/**
	 * The stored name of a dotted table name: each part without its quotes, unquoted parts in the
	 * database's case, joined with dots.
	 */
	default String getActualFQN(String name) {
		StringBuilder actual = new StringBuilder();
		for (String part : StringParser.split(name.trim(), '.')) {
			if (actual.length() > 0) {
				actual.append('.');
			}
			actual.append(getNameForLikeQuery(part.trim()));
		}
		return actual.toString();
	}

	/**
	 * One name part as it is compared in the dictionary: a quoted part without its quotes, an
	 * unquoted part in the database's case. Null stays null.
	 */
	default String getNameForLikeQuery(String part) {
		if (part == null || !StringParser.isEnclosed(part)) {
			return part;
		}
		return StringParser.removeEncloser(part);
	}
}
