/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.utility;

import java.io.Serializable;

/**
 * A column of a source table as the database describes it.
 */
public class ColumnInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public final String name;
	public final String typeName;
	public final int sqlType;
	public final int size;
	public final int scale;
	public final boolean nullable;
	public final boolean isKey;
	public final int position;

	public ColumnInfo(String name, String typeName, int sqlType, int size, int scale, boolean nullable, boolean isKey,
			int position) {
		this.name = name;
		this.typeName = typeName;
		this.sqlType = sqlType;
		this.size = size;
		this.scale = scale;
		this.nullable = nullable;
		this.isKey = isKey;
		this.position = position;
	}

	@Override
	public String toString() {
		return name + " " + typeName + "(" + size + "," + scale + ")" + (nullable ? "" : " NOT NULL") + (isKey ? " KEY" : "");
	}
}
