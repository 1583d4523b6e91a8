package com.alrivo.source.lib.intf;

import com.alrivo.source.lib.type.columntype;

/**
 * Receives the description of one table. Column values are set at the column's zero-based index.
 */
public interface IMetadataRecord {
	void setVersion(String version);

	void setDatabaseName(String databaseName);

	void setSchemaName(String schemaName);

	void setTableName(String tableName);

	void setColumnCount(int columnCount);

	void setColumnName(String columnName, int index);

	void setColumnType(columntype columnType, int index);

	void setColumnIsNullable(int index);

	void setColumnPrecision(int precision, int index);

	void setColumnScale(int scale, int index);

	void setColumnSize(int size, int index);

	void setKeyColumn(int index);
}
