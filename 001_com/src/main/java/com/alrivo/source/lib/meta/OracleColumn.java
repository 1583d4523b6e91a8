package com.alrivo.source.lib.meta;

import com.alrivo.source.lib.type.columntype;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Locale;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Maps Oracle type names onto internal column types. Names are matched in upper case with any
 * size or precision in brackets removed, so "timestamp(6) with time zone" is known. Names not
 * listed become WA_UNSUPPORTED.
 */
public class OracleColumn extends DatabaseColumn {

	private static final Logger logger = LogManager.getLogger(OracleColumn.class);

	private static final String COLUMN_TYPE_SELECT = "SELECT DATA_TYPE FROM ALL_TAB_COLUMNS WHERE OWNER = ? AND TABLE_NAME = ? AND COLUMN_NAME = ?";

	@Override
	public void setInternalColumnType(String typeName) {
		String name = typeName == null ? "" : typeName.toUpperCase(Locale.ROOT).replaceAll("\\([^)]*\\)", "").replaceAll("\\s+", " ").trim();
		switch (name) {
		// NUMBER and FLOAT have up to 38 digits, so they stay text
		case "VARCHAR2":
		case "NVARCHAR2":
		case "CHAR":
		case "NCHAR":
		case "LONG":
		case "NUMBER":
		case "FLOAT":
		case "ROWID":
		case "UROWID":
		case "INTERVAL YEAR TO MONTH":
		case "INTERVAL DAY TO SECOND":
		case "XMLTYPE":
		case "JSON":
			internalType = columntype.WA_STRING;
			break;
		case "BINARY_FLOAT":
			internalType = columntype.WA_FLOAT;
			break;
		case "BINARY_DOUBLE":
			internalType = columntype.WA_DOUBLE;
			break;
		// an Oracle DATE also holds the time of day
		case "DATE":
		case "TIMESTAMP":
		case "TIMESTAMP WITH TIME ZONE":
		case "TIMESTAMP WITH LOCAL TIME ZONE":
			internalType = columntype.WA_DATETIME;
			break;
		case "RAW":
		case "LONG RAW":
			internalType = columntype.WA_BINARY;
			break;
		case "BLOB":
			internalType = columntype.WA_BLOB;
			break;
		case "CLOB":
		case "NCLOB":
			internalType = columntype.WA_CLOB;
			break;
		default:
			internalType = columntype.WA_UNSUPPORTED;
		}
	}

	/**
	 * The type name the data dictionary holds for the column, which the JDBC metadata may report
	 * differently (for example a DATE as TIMESTAMP); the given type when the column is not found.
	 */
	public String updateColumnType(Connection connection, String schema, String table, String column, String type) throws SQLException {
		try (PreparedStatement statement = connection.prepareStatement(COLUMN_TYPE_SELECT)) {
			statement.setString(1, schema);
			statement.setString(2, table);
			statement.setString(3, column);
			try (ResultSet rs = statement.executeQuery()) {
				if (rs.next() && rs.getString(1) != null) {
					String dictionaryType = rs.getString(1);
					if (!dictionaryType.equals(type) && logger.isDebugEnabled()) {
						logger.debug("Column " + schema + "." + table + "." + column + " is " + dictionaryType + ", reported as " + type);
					}
					return dictionaryType;
				}
			}
		}
		return type;
	}

	@Override
	public Column clone() {
		return new OracleColumn();
	}
}
