package com.taldadex.Identifier;

/**
 * How a database treats the case of unquoted names: folds them to upper or lower case, or keeps
 * them as written and compares them without regard to case.
 */
public enum DatabaseCase {
	IGNORE_CASE,
	UPPER_CASE,
	LOWER_CASE
}
