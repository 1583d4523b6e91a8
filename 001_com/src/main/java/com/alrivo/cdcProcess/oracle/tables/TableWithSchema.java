/*
 * Extends OracleTable with a schema kept apart from the owner and a numeric container id; it uses
 * the two-argument parent constructor, so containerName stays null and init is not called there.
 */
package com.alrivo.cdcProcess.oracle.tables;

public class TableWithSchema extends OracleTable {
	String schema = null;
	int containerId = 0;
	public TableWithSchema(String schema, String ownerName, String tabName, int containerId) {
		super(ownerName, tabName);
		this.schema = schema;
		this.containerId = containerId;
	}
	public String getSchema() {
		return schema;
	}
	public void setSchema(String schema) {
		this.schema = schema;
	}
	public int getContainerId() {
		return containerId;
	}
	public void setContainerId(int containerId) {
		this.containerId = containerId;
	}
}
