package com.taldadex.specialNameHandler;

import com.taldadex.Identifier.StringParser;

import java.util.Locale;

/**
 * Oracle stores unquoted names in upper case: hr."Emp" is HR.Emp.
 */
public class OracleParser implements Parser {

	@Override
	public String getNameForLikeQuery(String part) {
		if (part == null) {
			return null;
		}
		if (StringParser.isEnclosed(part)) {
			return StringParser.removeEncloser(part);
		}
		return part.toUpperCase(Locale.ROOT);
	}
}
