/*
 * Translates a PostgreSQL type name into one of the internal columntype codes and stores it in the
 * inherited internalType field. Integer, serial, floating and date/timestamp names map to matching
 * numeric or date codes. Exact numerics, money, text, binary, time-of-day, network, bit, UUID, XML
 * and JSON names are carried as strings. Geometric, text-search, JSONB, ARRAY, reg* and any
 * unlisted name become WA_UNSUPPORTED.
 */
package com.alrivo.source.lib.meta;

import com.alrivo.source.lib.type.columntype;

public class PostGreSqlColumn extends DatabaseColumn{
	@Override
	public void setInternalColumnType(String typeName) {
		// Uppercasing and trimming makes matching case-insensitive and ignores outer spaces: "
		// int4 " becomes "INT4" and maps to WA_SIGNED_INTEGER. Inner spaces are kept, so "DOUBLE
		// PRECISION" matches only with exactly one space. A null name throws NullPointerException
		// here.
		typeName = typeName.toUpperCase().trim();
		switch(typeName)
		{
			case "SMALLINT":
			case "INT2":
			{
				internalType = columntype.WA_SIGNED_SHORT;
				break;
			}
			case "INTEGER":
			case "INT": // also alias
			case "INT4":
			{
				internalType = columntype.WA_SIGNED_INTEGER;
				break;
			}
			case "BIGINT":
			case "INT8": // also alias 
			{
				internalType = columntype.WA_SIGNED_LONG;
				break;
			}
			
			// Serial names take the same widths as their integer counterparts: SERIAL2 is a short,
			// SERIAL4 an integer and SERIAL8 a long.
			case "SMALLSERIAL":
			case "SERIAL2": // also alias
			{
				internalType = columntype.WA_SIGNED_SHORT;
				break;
			}
			
			case "SERIAL":
			case "SERIAL4": // also alias
			{
				internalType = columntype.WA_SIGNED_INTEGER;
				break;
			}
			
			case "BIGSERIAL":
			case "SERIAL8": // also alias
			{
				internalType = columntype.WA_SIGNED_LONG;
				break;
			}
			
			// Exact numerics are kept as strings rather than float or double, so no digits are
			// lost in conversion.
			case "NUMERIC":
			case "DECIMAL": // also alias
			{
				internalType = columntype.WA_STRING;
				break;
			}
			
			case "REAL":
			case "FLOAT4": // also alias
			{
				internalType = columntype.WA_FLOAT;
				break;
			}
			case "DOUBLE PRECISION":
			case "FLOAT8": // also alias
			{
				internalType = columntype.WA_DOUBLE;
				break;
			}
			
			case "MONEY":
			{
				internalType = columntype.WA_STRING;
				break;
			}
			
			case "CHARACTER":
			case "CHAR": // also alias
			case "CHARACTER VARYING":
			case "VARCHAR":	// also alias
			case "TEXT": // no size
			case "NAME":
			{
				internalType = columntype.WA_STRING;
				break;
			}
			
			case "BYTEA":
			{
				internalType = columntype.WA_STRING;
				break;
			}
			
			// Both TIMESTAMP and TIMESTAMPTZ map to WA_DATETIME, while TIME and TIMETZ below stay
			// strings.
			case "TIMESTAMP":
			{
				internalType = columntype.WA_DATETIME;
				break;
			}
			
			case "TIMESTAMPTZ":
			{
				internalType = columntype.WA_DATETIME;
				break;
			}
			case "TIME":
			{
				internalType = columntype.WA_STRING;
				break;
			}
			
			case "TIMETZ":
			{
				internalType = columntype.WA_STRING;
				break;
			}
			
			case "DATE":
			{
				internalType = columntype.WA_DATE;
				break;
			}
			
			case "INTERVAL":
			{
				internalType = columntype.WA_STRING;
				break;
			}
			
			// Booleans are held as a signed short, not a dedicated boolean code.
			case "BOOLEAN":
			case "BOOL": // also alias
			{
				internalType = columntype.WA_SIGNED_SHORT;
				break;
			}
			
			// Not supported now
			case "POINT":
			case "LINE":
			case "LSEG":
			case "PATH":
			case "POLYGON":
			case "CIRCLE":
			{
				internalType = columntype.WA_UNSUPPORTED;
				break;
			}
			
			case "INET":
			case "CIDR":
			case "MACADDR":
			{
				internalType = columntype.WA_STRING;
				break;
			}
			
			case "MACADDR8":
			{
				internalType = columntype.WA_STRING;
				break;
			}
			case "BIT":
			case "BIT VARYING":
			case "VARBIT": //also alias
			{
				internalType = columntype.WA_STRING;
				break;
			}
			
			case "TSVECTOR": // Text Search Document and Query datatype not supported now
			case "TSQUERY":
			{
				internalType = columntype.WA_UNSUPPORTED;
				break;
			}
			
			case "UUID":
			{
				internalType = columntype.WA_STRING;
				break;
			}
			
			case "XML":
			{
				internalType = columntype.WA_STRING;
				break;
			}
			
			case "JSON":
			{
				internalType = columntype.WA_STRING;
				break;
			}
			
			case "JSONB": // not supported now
			{
				internalType = columntype.WA_UNSUPPORTED;
				break;
			}
			
			case "ARRAY": // not supported
			{
				internalType = columntype.WA_UNSUPPORTED;
				break;
			}
			
			case "OID":
			{
				internalType = columntype.WA_STRING;
				break;
			}
			
			case "REGPROC": // reg* are object identifier types for storing identifier of different types
			case "REGPROCEDURE":
			case "REGOPER":
			case "REGOPERATOR":
			case "REGCLASS":
			case "REGTYPE":
			case "REGROLE":
			case "REGNAMESPACE":
			case "REGCONFIG":
			case "REGDICTIONARY":
			{
				internalType = columntype.WA_UNSUPPORTED;
				break;
			}
			
			// XID, CID and TID all map to a signed integer.
			case "XID":
			{
				internalType = columntype.WA_SIGNED_INTEGER;
				break;
			}
			
			case "CID":
			{
				internalType = columntype.WA_SIGNED_INTEGER;
				break;
			}
			
			case "TID":
			{
				internalType = columntype.WA_SIGNED_INTEGER;
				break;
			}
			
			case "SQL_VARCHAR":
			{
				internalType = columntype.WA_STRING;
				break;
			}
			
			// Any name not listed becomes WA_UNSUPPORTED, including spelled-out forms such as
			// "TIMESTAMP WITH TIME ZONE".
			default:
			{
				internalType = columntype.WA_UNSUPPORTED;
				break;
			}
		}
	}
	
	/**
	 * Returns a new, empty column; nothing from this instance, internalType included, is carried
	 * over.
	 */
	public Column clone()
	{
		return new PostGreSqlColumn();
	}
}
