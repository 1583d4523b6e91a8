/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.utility;

/**
 * Names used when parsing the table properties of a source.
 */
public class ParserUtility {

	/** Groups of columns a table property can name. */
	public enum ColumnGroupTypes {
		KEYCOLUMNS
	}
}
