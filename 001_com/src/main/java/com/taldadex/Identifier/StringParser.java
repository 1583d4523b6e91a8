package com.taldadex.Identifier;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * String helpers for names that may hold enclosed (quoted) parts. The enclosers recognised are
 * "...", `...` and [...]; a doubled closing character inside an enclosed part stands for itself.
 */
public class StringParser {

	private static final String OPENERS = "\"`[";
	private static final String CLOSERS = "\"`]";

	/**
	 * Splits at each separator that is not inside an enclosed part. Parts keep their enclosers and
	 * spaces, and empty parts are kept: "s.\"Ta.ble\"" gives s and "Ta.ble", "a..b" gives a, "" and
	 * b. Null gives null.
	 */
	public static String[] split(String value, char separator) {
		if (value == null) {
			return null;
		}
		List<String> parts = new ArrayList<String>();
		int start = 0;
		char closer = 0;
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (closer != 0) {
				if (c == closer) {
					closer = 0;
				}
			} else if (c == separator) {
				parts.add(value.substring(start, i));
				start = i + 1;
			} else if (OPENERS.indexOf(c) != -1) {
				closer = CLOSERS.charAt(OPENERS.indexOf(c));
			}
		}
		parts.add(value.substring(start));
		return parts.toArray(new String[parts.size()]);
	}

	/**
	 * Index of the first ch that is not between two encloser characters, or -1.
	 */
	public static int indexOf(String value, char ch, char encloser) {
		boolean enclosed = false;
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == encloser) {
				enclosed = !enclosed;
			} else if (c == ch && !enclosed) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * True when the whole value is one enclosed part, such as "Emp" or [Emp], but not "a"."b".
	 */
	public static boolean isEnclosed(String value) {
		if (value == null || value.length() < 2 || OPENERS.indexOf(value.charAt(0)) == -1) {
			return false;
		}
		char closer = CLOSERS.charAt(OPENERS.indexOf(value.charAt(0)));
		int last = value.length() - 1;
		if (value.charAt(last) != closer) {
			return false;
		}
		for (int i = 1; i < last; i++) {
			if (value.charAt(i) == closer) {
				if (i + 1 < last && value.charAt(i + 1) == closer) {
					i++;
				} else {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * The text inside an enclosed value, with doubled closers made single; any other value as it is.
	 */
	public static String removeEncloser(String value) {
		if (!isEnclosed(value)) {
			return value;
		}
		String closer = String.valueOf(value.charAt(value.length() - 1));
		return value.substring(1, value.length() - 1).replace(closer + closer, closer);
	}

	/**
	 * True when name starts with the first character of encloser and ends with its last one.
	 */
	public static boolean isQuoted(String name, String encloser) {
		return name != null && encloser != null && !encloser.isEmpty() && name.length() >= 2
				&& name.charAt(0) == encloser.charAt(0)
				&& name.charAt(name.length() - 1) == encloser.charAt(encloser.length() - 1);
	}

	/**
	 * Strips the given encloser from a quoted name (doubled closers made single); any other name as
	 * it is.
	 */
	public static String removeCustomEncloser(String name, String encloser) {
		if (!isQuoted(name, encloser)) {
			return name;
		}
		String closer = String.valueOf(encloser.charAt(encloser.length() - 1));
		return name.substring(1, name.length() - 1).replace(closer + closer, closer);
	}

	/**
	 * Removes every encloser character, wherever it stands: "dbo"."Orders" gives dbo.Orders.
	 */
	public static String removeDelimiters(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder result = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (OPENERS.indexOf(c) == -1 && CLOSERS.indexOf(c) == -1) {
				result.append(c);
			}
		}
		return result.toString();
	}

	/**
	 * True when the pattern holds the wildcard '%'.
	 */
	public static boolean isWildcard(String pattern) {
		return pattern != null && pattern.indexOf('%') != -1;
	}

	/**
	 * Matches one name part against one key part. An enclosed key matches only the same text with
	 * the same case. Any other key is a pattern in which '%' stands for any run of characters, and
	 * it matches without regard to case. Enclosers on the source are ignored.
	 */
	public static boolean matchParts(String source, String key) {
		if (source == null || key == null) {
			return false;
		}
		String sourceName = removeEncloser(source.trim());
		String keyName = key.trim();
		if (isEnclosed(keyName)) {
			return sourceName.equals(removeEncloser(keyName));
		}
		return matchWildcard(sourceName.toLowerCase(Locale.ROOT), 0, keyName.toLowerCase(Locale.ROOT), 0);
	}

	private static boolean matchWildcard(String source, int s, String pattern, int p) {
		while (p < pattern.length()) {
			char pc = pattern.charAt(p);
			if (pc == '%') {
				for (int i = s; i <= source.length(); i++) {
					if (matchWildcard(source, i, pattern, p + 1)) {
						return true;
					}
				}
				return false;
			}
			if (s >= source.length() || source.charAt(s) != pc) {
				return false;
			}
			s++;
			p++;
		}
		return s == source.length();
	}

	/**
	 * Replaces each occurrence of target that is not between two encloser characters.
	 */
	public static String replaceAll(String value, String target, String replacement, char encloser) {
		StringBuilder result = new StringBuilder(value.length());
		boolean enclosed = false;
		int i = 0;
		while (i < value.length()) {
			char c = value.charAt(i);
			if (c == encloser) {
				enclosed = !enclosed;
			} else if (!enclosed && !target.isEmpty() && value.startsWith(target, i)) {
				result.append(replacement);
				i += target.length();
				continue;
			}
			result.append(c);
			i++;
		}
		return result.toString();
	}

	/**
	 * A value enclosed in double quotes becomes a single-quoted literal: "a'b" gives 'a''b'. Any
	 * other value is returned as it is.
	 */
	public static String replaceEncloserWithSingleQuote(String value) {
		if (value == null || value.length() < 2 || value.charAt(0) != '"' || value.charAt(value.length() - 1) != '"') {
			return value;
		}
		String inner = value.substring(1, value.length() - 1).replace("\"\"", "\"").replace("'", "''");
		return "'" + inner + "'";
	}

	/**
	 * The table name at the start of a Tables entry: the text before the first space or '(' that
	 * is not inside an enclosed part, so "HR.\"My Emp\" KEYCOLUMNS(ID)" gives HR."My Emp".
	 */
	public static String extractTable(String entry) {
		String value = entry.trim();
		char closer = 0;
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (closer != 0) {
				if (c == closer) {
					closer = 0;
				}
			} else if (c == '(' || Character.isWhitespace(c)) {
				return value.substring(0, i);
			} else if (OPENERS.indexOf(c) != -1) {
				closer = CLOSERS.charAt(OPENERS.indexOf(c));
			}
		}
		return value;
	}
}
