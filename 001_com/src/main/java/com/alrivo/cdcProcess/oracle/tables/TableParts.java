/*
 * Splits a dotted Oracle name into container, schema and table with the oracle Parser, or takes
 * the parts directly, and prints them back in dotted form.
 */
package com.alrivo.cdcProcess.oracle.tables;

import com.taldadex.specialNameHandler.Parser;
import com.taldadex.specialNameHandler.ParserFactory;

public class TableParts {
	public String container;
	public String schema;
	public String table;

	public TableParts(String container, String schema, String table) {
		this.container = container;
		this.schema = schema;
		this.table = table;
	}

	public TableParts(String schema, String table) {
		this.schema = schema;
		this.table = table;
	}

	public TableParts(String name) {
		setTables(name);
	}
	
	/**
	 * When isRaw is true, each of the three parts is passed through getNameForLikeQuery after
	 * splitting.
	 */
	public TableParts(String name, boolean isRaw) {
		setTables(name);
		if(isRaw){
			Parser parser = ParserFactory.getParser("oracle");
			this.container = parser.getNameForLikeQuery(this.container);
			this.schema = parser.getNameForLikeQuery(this.schema);
			this.table = parser.getNameForLikeQuery(this.table);
		}
	}

	/**
	 * Parts fill from the right: CDB1.HR.EMP sets all three, HR.EMP leaves container null, and EMP
	 * sets only the table.
	 */
	private void setTables(String name) {
		Parser parser = ParserFactory.getParser("oracle");
		String[] parts = parser.split(name, '.');
		int idx = 0;
		if (parts.length == 3) {
			this.container = parts[idx++];
		}
		if (parts.length >= 2) {
			this.schema = parts[idx++];
		}
		this.table = parts[idx];
	}

	@Override
	public String toString() {
		// A null or empty container is left out, so the result is schema.table.
		if (this.container == null || this.container.isEmpty()) {
			return this.schema + "." + this.table;
		} else {
			return this.container + "." + this.schema + "." + this.table;
		}
	}
}
