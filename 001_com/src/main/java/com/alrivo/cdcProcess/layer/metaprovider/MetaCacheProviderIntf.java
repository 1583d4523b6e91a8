/*
 * Declares a cache of table metadata for one source. Table structures are looked up by type UUID
 * or by Identifier, and table names map to type UUIDs. It also exposes source flags for
 * compression, before-image sending and SQL redo, plus calls that load the cache and add, remove
 * or refresh a table's type.
 */
package com.alrivo.cdcProcess.layer.metaprovider;

import com.taldadex.Identifier.Identifier;
import com.taldadex.ddl.lib.dto.TypeInfo;
import com.alrivo.cdcProcess.Table;
import com.alrivo.uuid.UUID;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

public interface MetaCacheProviderIntf
{
	public Table getTableStructure(UUID tableUUID);
	public Table getTableStructure(Identifier quoteTableName) throws Exception;
	/**
	 * The cache is exposed as a map keyed by String, whereas the lookups above take a UUID or an
	 * Identifier.
	 */
	public HashMap<String, Table> getTableCache();
	public boolean isCompressionEnabled();
	public boolean sendBeforeImage();
	public UUID getSourceUUID();
	public boolean getFlagPopulateSQLRedo();
	public ArrayList<Identifier> getTableNames() throws SQLException;
	public UUID getTableUUID(Identifier quoteTableName) throws Exception ;
	public void initializeTableCache() throws Exception;
	public Table getStaticTableStructure(Identifier fullyQualifiedTableNameQuoted) throws Exception;
	public void updateLocalCacheForTable(Identifier quoteTableName,TypeInfo typeInfo) throws Exception;
	public void removeTableType(Identifier fullyQualifiedTableNameQuoted, Table table) throws Exception;
	public void addTableType(Identifier fullyQualifiedTableNameQuoted, Table table, UUID typeUUID) throws Exception;
	
}
