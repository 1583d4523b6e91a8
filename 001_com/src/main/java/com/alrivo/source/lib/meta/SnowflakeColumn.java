/*
 * Translates a Snowflake type name into an internal columntype code stored in internalType.
 * Floating names become double, TIMESTAMPNTZ becomes datetime, and the zone-bearing timestamps and
 * NUMBER stay strings. Any other name is unsupported.
 */
package com.alrivo.source.lib.meta;

import com.alrivo.source.lib.type.columntype;

public class SnowflakeColumn extends DatabaseColumn{
	@Override
	public void setInternalColumnType(String typeName) {
		// The name is matched as given, with no case folding or trimming, so "number" falls to the
		// default. A null name throws NullPointerException.
		switch(typeName)
		{
			case "NUMBER":
			{
				internalType = columntype.WA_STRING;
				break;
			}
			// Float maps to double
			case "FLOAT":
			case "DOUBLE":
			{
				internalType = columntype.WA_DOUBLE;
				break;
			}
			case "VARCHAR":
			{
				internalType = columntype.WA_STRING;
				break;
			}
			case "BINARY":
			{
				internalType = columntype.WA_BINARY;
				break;
			}
			case "BOOLEAN":
			{
				internalType = columntype.WA_SIGNED_SHORT;
				break;
			}
			case "DATE":
			{
				internalType = columntype.WA_DATE;
				break;
			}
			case "TIME":
			{
				internalType = columntype.WA_TIME;
				break;
			}
			/*
			 * timestamp_ntz
			 */
			case "TIMESTAMPNTZ":
			{
				internalType = columntype.WA_DATETIME;
				break;
			}
			/*
			 * timestamp_ltz timestamp_tz
			 */
			case "TIMESTAMPLTZ":
			// Zone-bearing timestamps are kept as strings, while the zone-less form above maps to
			// WA_DATETIME.
			case "TIMESTAMPTZ":
			{
				internalType = columntype.WA_STRING;
				break;
			}
			/*
			 * e.g. variant, array, object
			 */
			default:
			{
				internalType = columntype.WA_UNSUPPORTED;
				break;
			}
		}
	}

	public Column clone()
	{
		return new SnowflakeColumn();
	}
}
