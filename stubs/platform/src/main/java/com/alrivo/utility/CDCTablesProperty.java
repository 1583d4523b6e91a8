/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.utility;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The extended table property of a CDC source: for each table, its named column groups (such as
 * the key columns the user declared).
 */
public class CDCTablesProperty {
	private final Map<String, Map<ParserUtility.ColumnGroupTypes, List<String>>> tableProperties = new TreeMap<>(
			String.CASE_INSENSITIVE_ORDER);

	public CDCTablesProperty(Map<String, Map<ParserUtility.ColumnGroupTypes, List<String>>> tableProperties) {
		this.tableProperties.putAll(tableProperties);
	}

	public Map<String, Map<ParserUtility.ColumnGroupTypes, List<String>>> getTableProperties() {
		return tableProperties;
	}
}
