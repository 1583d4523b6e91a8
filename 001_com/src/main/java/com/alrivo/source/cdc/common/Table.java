package com.alrivo.source.cdc.common;

import com.alrivo.source.lib.meta.DatabaseColumn;

/**
 * A table with its columns in order, for mapping events from a source table to a target table.
 */
public class Table extends DatabaseTable {

	private final DatabaseColumn[] columns;
	private final boolean columnMappingEnabled;

	/**
	 * @param columnMappingEnabled whether the columns fetch their values through column mappings
	 *                             rather than by position
	 */
	public Table(String owner, String name, DatabaseColumn[] columns, boolean columnMappingEnabled) {
		super(owner, name);
		this.columns = columns;
		this.columnMappingEnabled = columnMappingEnabled;
		setColumnCount(columns.length);
	}

	public DatabaseColumn[] getColumns() {
		return columns;
	}

	public boolean isColumnMappingEnabled() {
		return columnMappingEnabled;
	}
}
