/*
 * Translates a Spanner type name into an internal columntype code. The name is matched
 * case-sensitively, and unknown names are unsupported.
 */
package com.alrivo.source.lib.meta;

import com.alrivo.source.lib.type.columntype;

public class SpannerColumn extends DatabaseColumn{
	@Override
	public void setInternalColumnType(String typeName) {
		// ARRAY is handled as a string
		switch (typeName) {
		case "ARRAY":
		case "STRING":
			internalType = columntype.WA_STRING;
			break;
		// BYTES and BOOL below both map to WA_BYTE.
		case "BYTES":
			internalType = columntype.WA_BYTE;
			break;
		// INT64 maps to WA_INTEGER, not to the signed long code.
		case "INT64":
			internalType = columntype.WA_INTEGER;
			break;
		case "FLOAT64":
			internalType = columntype.WA_DOUBLE;
			break;
		case "DATE":
			internalType = columntype.WA_DATE;
			break;
		case "TIMESTAMP":
			internalType = columntype.WA_DATETIME;
			break;
		case "BOOL":
			internalType = columntype.WA_BYTE;
			break;
		default:
			internalType = columntype.WA_UNSUPPORTED;
		}
	}
	
	@Override 
	public Column clone()
	{
		return new SpannerColumn();
	}
}
