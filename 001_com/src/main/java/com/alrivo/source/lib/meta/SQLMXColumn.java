package com.alrivo.source.lib.meta;

import com.alrivo.source.lib.type.columntype;

/*
 * Maps every datatype to a string for now.
 */


public class SQLMXColumn extends DatabaseColumn{
	
	
	@Override
	public void setInternalColumnType(String typeName) {
		// The name is ignored, so even null or unknown names yield WA_STRING.
		internalType = columntype.WA_STRING;
	}
	
	@Override
	public Column clone()
	{
		return new SQLMXColumn();
	}
}
