/*
 * Maps every Sybase type name to the internal string type, whatever the name is.
 */
package com.alrivo.source.lib.meta;

import com.alrivo.source.lib.type.columntype;

public class SybaseColumn extends DatabaseColumn{
	@Override
	public void setInternalColumnType(String typeName) {
		internalType = columntype.WA_STRING;
	}
}
