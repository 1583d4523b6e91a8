package com.alrivo.source.lib.intf;

import com.alrivo.source.lib.type.sessiontype;
import com.taldadex.Identifier.Identifier;

import java.util.List;
import java.util.Map;

/**
 * A reader session: its properties, where it starts, and the tables it reads with their column
 * selections.
 */
public interface ISession {
	/**
	 * The session's own property map; writes to it are seen by every later reader of the session.
	 */
	Map<String, Object> getPropertyMap();

	sessiontype getSessionType();

	IPosition getPosition();

	/**
	 * The tables of the Tables property, without their column lists.
	 */
	Identifier[] getIdentifierList();

	Identifier[] getExcludedTableIdentifier();

	/**
	 * Columns listed with '-' for the table, or null when it has none.
	 */
	String[] getExcludedColumns(String tableName);

	/**
	 * Columns listed with '+' for the table, or null when it has none.
	 */
	String[] getColumns(String tableName);

	/**
	 * The table's KEYCOLUMNS, or null when none are given.
	 */
	List<String> getKeyColumns(String tableName);
}
