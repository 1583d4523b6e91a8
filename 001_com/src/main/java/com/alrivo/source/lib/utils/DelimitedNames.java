package com.alrivo.source.lib.utils;

/**
 * A class providing static methods to perform actions needed for dealing with
 * delimited identifiers, e.g. table or column names.
 */

public class DelimitedNames {
	

	/**
	 * Surround arg with quotes if it needs them, do not over quote. If arg
	 * contains embedded quotes exactly double them.
	 * 
	 * @param arg
	 *            the string to examine
	 * @return a string surrounded by quotes if the string is a reserved word,
	 *         or starts with a non-letter, or contains characters beyond the
	 *         first letter that are neither letters, digits nor the underscore
	 *         character. Otherwise return the input string unaltered.
	 */
	public static String makeDelimitedIfNeeded(String arg) {
		boolean needsDelimiters = false;

		// Null and empty input are returned as they are, so the char checks below always see at
		// least one character.
		if ((arg == null) || (arg.length() == 0))
			return arg;

		if (DelimitedNames.isReserved(arg)) {
			return ("\"" + arg + "\"");
		}

		try {

			// A name that already starts and ends with a quote is returned untouched, and its
			// inner quotes are not doubled.
			if (arg.startsWith("\"") && arg.endsWith("\""))
				return arg;

			// A leading non-letter forces quoting, so 1abc becomes "1abc".
			if (!Character.isLetter(arg.charAt(0))) {
				arg = DelimitedNames.doubleQuotes(arg); // doubles any quotes
														// already present
				return ("\"" + arg + "\"");
			}

			// check for non-letters after first
			if (arg.length() > 1) {
				// After the first character only letters, digits and underscore pass. my_col stays
				// as it is, but my-col becomes "my-col".
				for (int i = 1; i < arg.length(); ++i) {
					if (!(Character.isLetterOrDigit(arg.charAt(i)) || (arg
							.charAt(i) == '_'))) {
						needsDelimiters = true;
						break;
					}
				}
			}
		} catch (IndexOutOfBoundsException ex) {
		}
		if (needsDelimiters) {
			arg = DelimitedNames.doubleQuotes(arg); // doubles any quotes
													// already present
			return ("\"" + arg + "\"");
		} else
			return arg;
	}

	/**
	 * Surround arg with quotes if it needs them, do not over quote. If arg
	 * contains embedded quotes exactly double them. This method is for
	 * "fully qualified" table names i.e. with schema.tablename
	 * 
	 * @param arg
	 *            the string to examine
	 * @return the dot-separated parts of arg, each delimited as by
	 *         makeDelimitedIfNeeded.
	 */
	public static String normalizeFullyQualifiedName(String arg) {
		String res = "";
		if ((arg == null) || (arg.length() == 0))
			return arg;
		// Each dot-separated part is quoted separately, so s.my-t becomes s."my-t". A name without
		// dots is returned as one part.
		String[] parts = arg.split("\\.");
		for (String part : parts) {
			if (res.isEmpty()) {
				res = makeDelimitedIfNeeded(part);
			} else {
				res += "." + makeDelimitedIfNeeded(part);
			}
		}
		return res;
	}

	/**
	 * Return arg with outer quotes removed and doubled quotes collapsed to
	 * single ones. Presumably arg has been previously delimited.
	 * 
	 * @param delimitedName
	 *            the string to examine
	 * @return arg unchanged if there is no leading quote, otherwise arg without
	 *         leading and trailing outer quotes
	 */
	public static String undelimitName(String delimitedName) {
		// Anything shorter than three characters after trimming is returned unchanged, including a
		// lone pair of quotes.
		if (delimitedName == null || delimitedName.trim().length() < 3)
			return delimitedName;
		if (delimitedName.charAt(0) != '"')
			return delimitedName;
		StringBuilder sb = new StringBuilder(100);
		char c = ' ';
		// The scan starts after the opening quote. A quote at the last index is dropped and a
		// doubled pair keeps one quote, so "a""b" gives a"b.
		for (int i = 1; i < delimitedName.length(); ++i) {
			c = delimitedName.charAt(i);
			if (c == '"') {
				if (i == (delimitedName.length() - 1))
					break; // skip the last quote
				if (delimitedName.charAt(i + 1) == '"')
					++i; // skip doubled quotes
			}
			sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * Double up all quote characters in toDouble. Blindly doubles all quotes
	 * present.
	 * 
	 * The null string, blank strings and strings with no quotes are not
	 * altered.
	 */
	private static String doubleQuotes(String toDouble) {
		StringBuilder sb = new StringBuilder(100);
		char c = ' ';
		int i = 0;

		if (toDouble == null || toDouble.trim().length() == 0)
			return toDouble;

		// A string without quotes is returned as the same instance.
		if (toDouble.indexOf("\"") < 0)
			return toDouble;

		try {
			// Every quote is doubled, so a"b becomes a""b, which undelimitName turns back into
			// a"b.
			for (i = 0; i < toDouble.length(); ++i) {
				c = toDouble.charAt(i);
				sb.append(c);
				if (c == '"') {
					sb.append('"');
				}
			}
		} catch (IndexOutOfBoundsException iob) {
			throw new RuntimeException("index out of bounds: " + i);
		}
		return sb.toString();
	}

	/**
	 * Used when determining whether to quote a name.
	 * 
	 * @param toTest
	 *            the name to test for reserved word
	 * @return true if toTest is a reserved SQL word. Currently returns false.
	 * 
	 */
	private static boolean isReserved(String toTest) {
		return false;
	}
}
