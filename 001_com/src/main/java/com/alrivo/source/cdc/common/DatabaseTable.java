package com.alrivo.source.cdc.common;

/**
 * A table of the source database: owner (schema) and name, its column count, and whether it has
 * key columns.
 */
public class DatabaseTable {

	private String owner;
	private String name;
	private int columnCount;
	private boolean haskeyCols;

	public DatabaseTable(String owner, String name) {
		this.owner = owner;
		this.name = name;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getColumnCount() {
		return columnCount;
	}

	public void setColumnCount(int columnCount) {
		this.columnCount = columnCount;
	}

	public boolean getHaskeyCols() {
		return haskeyCols;
	}

	public void setHaskeyCols(boolean haskeyCols) {
		this.haskeyCols = haskeyCols;
	}

	/**
	 * Owner and name joined with ".", leaving out a null part: "dbo.Orders", or "Orders" without
	 * an owner.
	 */
	public String getFullyQualifiedName() {
		if (owner == null) {
			return name;
		}
		return name == null ? owner : owner + "." + name;
	}
}
