/*
 * Source table with its target Table list; callers fill the fields directly, with no constructor.
 */
package com.taldadex.IdentifierMappings;

import com.taldadex.Identifier.Identifier;
import com.alrivo.source.cdc.common.Table;

import java.util.ArrayList;

public class SourceTgtTableNode {
	public Identifier sourceTable;
	public ArrayList<Table> targetTables;
}
