package com.alrivo.source.lib.meta;

import com.alrivo.source.lib.constant.CDCConstant;
import com.alrivo.source.lib.type.columntype;

import java.util.Locale;

/**
 * Maps SQL Server type names (as in INFORMATION_SCHEMA.COLUMNS.DATA_TYPE) onto internal column
 * types. Names are matched without regard to case, and a size, an "identity" suffix or outer
 * spaces are ignored, so "VARCHAR(50)" and "int identity" are known. Names not listed become
 * WA_UNSUPPORTED.
 */
public class MSSqlColumn extends DatabaseColumn {

	@Override
	public void setInternalColumnType(String typeName) {
		setInternalColumnType(typeName, CDCConstant.DEFAULT_RETURN_NUMERIC_AS);
	}

	/**
	 * Exact numerics (decimal, numeric, money, smallmoney) become WA_DOUBLE when returnNumericAs
	 * is "Double" in any case, and WA_STRING otherwise, which keeps every digit.
	 */
	public columntype setInternalColumnType(String typeName, String returnNumericAs) {
		String name = typeName == null ? "" : typeName.toLowerCase(Locale.ROOT).trim();
		if (name.indexOf('(') != -1) {
			name = name.substring(0, name.indexOf('(')).trim();
		}
		if (name.endsWith(" identity")) {
			name = name.substring(0, name.length() - " identity".length()).trim();
		}
		switch (name) {
		case "bigint":
			internalType = columntype.WA_LONG;
			break;
		case "int":
			internalType = columntype.WA_INTEGER;
			break;
		// bit is delivered as 0 or 1, like the other small integers
		case "smallint":
		case "tinyint":
		case "bit":
			internalType = columntype.WA_SHORT;
			break;
		case "decimal":
		case "numeric":
		case "money":
		case "smallmoney":
			internalType = CDCConstant.RETURN_NUMERIC_AS_DOUBLE.equalsIgnoreCase(returnNumericAs) ? columntype.WA_DOUBLE
					: columntype.WA_STRING;
			break;
		// float is 8 bytes unless declared with a small precision, real is 4 bytes
		case "float":
			internalType = columntype.WA_DOUBLE;
			break;
		case "real":
			internalType = columntype.WA_FLOAT;
			break;
		case "char":
		case "varchar":
		case "nchar":
		case "nvarchar":
		case "text":
		case "ntext":
		case "xml":
		case "uniqueidentifier":
		case "sysname":
		case "sql_variant":
		case "hierarchyid":
		case "geography":
		case "geometry":
			internalType = columntype.WA_STRING;
			break;
		// time and datetimeoffset stay text so the fraction and the offset are kept
		case "time":
		case "datetimeoffset":
			internalType = columntype.WA_STRING;
			break;
		case "binary":
		case "varbinary":
		case "image":
		case "timestamp":
		case "rowversion":
			internalType = columntype.WA_BINARY;
			break;
		case "date":
			internalType = columntype.WA_DATE;
			break;
		case "datetime":
		case "datetime2":
		case "smalldatetime":
			internalType = columntype.WA_DATETIME;
			break;
		default:
			internalType = columntype.WA_UNSUPPORTED;
		}
		return internalType;
	}

	/**
	 * True for text, ntext and image. Change tables hold no before value for these, so a null read
	 * for them means "not captured" and is not set on the event.
	 */
	public boolean isColumnSupportsBeforeImageValue() {
		String name = dataTypeName == null ? "" : dataTypeName.toLowerCase(Locale.ROOT).trim();
		return name.equals("text") || name.equals("ntext") || name.equals("image");
	}

	@Override
	public Column clone() {
		return new MSSqlColumn();
	}
}
