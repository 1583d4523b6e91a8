/*
 * One source-to-targets entry; the constructor copies the targets into a new list, so later edits
 * to the caller's list don't reach it.
 */
package com.taldadex.IdentifierMappings;

import com.taldadex.Identifier.Identifier;

import java.util.ArrayList;

public class SourceTgtNode {
	public Identifier sourceTable;
	public ArrayList<Identifier> targetTables;

	public SourceTgtNode(Identifier sourceTable, ArrayList<Identifier> targetTables) {
		this.sourceTable = sourceTable;
		this.targetTables = new ArrayList<Identifier>();
		this.targetTables.addAll(targetTables);
	}
}
