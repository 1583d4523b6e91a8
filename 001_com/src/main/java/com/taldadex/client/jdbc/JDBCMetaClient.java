/*
 * Reads table structure and lists matching objects through JDBC DatabaseMetaData. getMetadata
 * returns a TableInfo per object name, cached per client under the name string exactly as given;
 * on a miss, getMetadataForTable splits the name into catalog, schema and table, turns each into
 * the form the metadata calls expect, collects the primary-key column names and builds one
 * ColumnInfo per column, marking the key columns. getObjectList expands a name or pattern into the
 * qualified names of matching tables, views, aliases and synonyms. Each lookup borrows an initial
 * connection from the pool and returns it in a finally block.
 */
package com.taldadex.client.jdbc;

import com.taldadex.Identifier.Identifier;
import com.taldadex.Identifier.IdentifierMetadata;
import com.taldadex.Identifier.MetaIdentifier;
import com.taldadex.Identifier.MetadataBuilder;
import com.taldadex.Identifier.NormalIdentifier;
import com.taldadex.Identifier.RawIdentifier;
import com.taldadex.Identifier.TableIdentifier;
import com.taldadex.client.ClientContext;
import com.taldadex.client.intf.MetaClientIntf;
import com.taldadex.ddl.lib.dto.ColumnInfo;
import com.taldadex.ddl.lib.dto.TableInfo;
import com.taldadex.table.TableNameParts;
import com.alrivo.source.lib.meta.DatabaseColumn;
import com.alrivo.source.lib.meta.OracleColumn;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class JDBCMetaClient extends JDBCClient implements MetaClientIntf {
	private static final Logger logger = LogManager.getLogger(JDBCMetaClient.class);
	/**
	 * Standard column labels of the result sets returned by getColumns and getPrimaryKeys.
	 */
	private final String COLUMN_NAME = "COLUMN_NAME";
	private final String TYPE_NAME = "TYPE_NAME";
	/**
	 * Entries are never removed, so a table changed after its first lookup still yields the first
	 * result; names that differ only in case or qualification get separate entries.
	 */
	private Map<String, TableInfo> metaCache = null;

	/**
	 * Built from the configured database type and used by getObjectList; getMetadataForTable uses
	 * its own instance built from the product name the connection reports.
	 */
	private IdentifierMetadata metadata;

	public JDBCMetaClient(ClientContext builder)
	{
		super(builder);
		metaCache = new HashMap<String, TableInfo>();
		metadata = MetadataBuilder.build(builder.getDatabaseType());
	}

	@Override
	public TableInfo getMetadata(String objectName) throws Exception {
		TableInfo meta = null;
		// A hit returns the cached TableInfo without touching the database.
		if(metaCache.containsKey(objectName))
		{
			meta = metaCache.get(objectName);
		}
		else
		{
			meta = getMetadataForTable(objectName);
			metaCache.put(objectName, meta);
		}
		return meta;

	}

	@Override
	public Map<String, TableInfo> getMetadata(Collection<String> objectNames) throws Exception
	{
		Map<String, TableInfo> meta = new HashMap<String, TableInfo>();
		// Each name is resolved on its own; if one lookup throws, the whole call fails, but tables
		// resolved before it stay cached.
		for (String objectName : objectNames)
		{
			if (metaCache.containsKey(objectName))
			{
				meta.put(objectName, metaCache.get(objectName));
			}
			else
			{
				meta.put(objectName, getMetadataForTable(objectName));
				metaCache.put(objectName, meta.get(objectName));
			}
		}
		return meta;
	}

	public TableInfo getMetadataForTable(String objectName) throws Exception
	{
		Connection conn = null;
		// Insertion order keeps the order in which the driver returns columns.
		LinkedHashSet<ColumnInfo> columnsInfo = new LinkedHashSet<ColumnInfo>();
		ResultSet columnResulSet = null;
		ResultSet pkResultSet = null;
		TableIdentifier tableIdentifier;
		try
		{
			conn = connPool.getInitialConnection();

			DatabaseMetaData databaseMetaData = conn.getMetaData();
			String dbName = databaseMetaData.getDatabaseProductName();
			// Any part missing from the name is null here; a null catalog or schema passed to
			// DatabaseMetaData means that part is not used to narrow the search.
			TableNameParts tps = new TableNameParts(objectName,dbName);
			String catalogName = tps.getCatalogName();
			String schemaName = tps.getSchemaName();
			String tableName = tps.getTableName();
			DatabaseColumn column = DatabaseColumn.initializeDataBaseColumnFromProductName(dbName);
			
			IdentifierMetadata metadata = MetadataBuilder.build(dbName);
			Identifier tableRawIdentifier = new RawIdentifier(objectName,metadata);
			tableIdentifier = new TableIdentifier(tableRawIdentifier);
			String tableForPk = null;
			String schemaForPk = null;
			String catalogForPk = null;
			String tableNameForColumn = null;
			String schemaNameForColumn = null;
			String catalogNameForColumnn = null;
			if (catalogName != null)
			{
				// The catalog gets the same normalized form in both calls because neither
				// getColumns nor getPrimaryKeys treats the catalog as a pattern.
				NormalIdentifier catalogIdentifier = new NormalIdentifier(catalogName,metadata);
				catalogNameForColumnn = catalogIdentifier.getName();
				catalogForPk = catalogIdentifier.getName();
			}
			if (schemaName != null)
			{
				// getColumns takes schema and table patterns while getPrimaryKeys takes exact
				// names, so each part is built in two identifier forms.
				MetaIdentifier schemaIdentifier = new MetaIdentifier(schemaName,metadata);
				schemaNameForColumn = schemaIdentifier.getName();
				schemaForPk = new NormalIdentifier(schemaName,metadata).getName();
			}
			if (tableName != null)
			{
				MetaIdentifier tableIdentifier2 = new MetaIdentifier(tableName,metadata);
				tableNameForColumn = tableIdentifier2.getName();
				tableForPk = new NormalIdentifier(tableName,metadata).getName();
			}

			try
			{
				// No column pattern is given, so no filter on column names is passed to the
				// driver.
				columnResulSet = databaseMetaData.getColumns(catalogNameForColumnn, schemaNameForColumn, tableNameForColumn, null);
				pkResultSet = databaseMetaData.getPrimaryKeys(catalogForPk, schemaForPk, tableForPk);
				// Key names are gathered first so each column can be checked against them: with
				// keys [ID] and columns ID and NAME, ID is marked as a key and NAME is not.
				ArrayList<String> keyColumnList = new ArrayList<String>();
				while (pkResultSet.next())
				{
					String keyColName = pkResultSet.getString(COLUMN_NAME);
					keyColumnList.add(keyColName);
				}
				if(column instanceof OracleColumn)
				{
					while (columnResulSet.next())
					{
						String columnName = columnResulSet.getString(COLUMN_NAME);
						String columnType = columnResulSet.getString(TYPE_NAME);
						// For Oracle columns the reported type name is replaced by one resolved
						// again through the connection, using the schema and table forms from the
						// column lookup.
						columnType = ((OracleColumn) column).updateColumnType(conn, schemaNameForColumn, tableNameForColumn, columnName, columnType);
						// The match is an exact string comparison between the names the two
						// metadata calls return.
						boolean isKey = keyColumnList.contains(columnName) ? true : false;
						columnsInfo.add(new ColumnInfo(new Identifier(columnName), columnType, isKey));
					}
				}
				else
				{
					while (columnResulSet.next())
					{
						String columnName = columnResulSet.getString(COLUMN_NAME);
						String columnType = columnResulSet.getString(TYPE_NAME);
						boolean isKey = keyColumnList.contains(columnName) ? true: false;
						columnsInfo.add(new ColumnInfo(new Identifier(columnName), columnType, isKey));
					}
				}
			}
			catch (SQLException e)
			{
				logger.warn("Exception occurred while fetching metadata for table : " + objectName);
				throw e;
			}

		}
		catch (SQLException exception)
		{
			throw exception;
		}
		finally
		{
			if (columnResulSet != null)
			{
				columnResulSet.close();
			}
			if (pkResultSet != null)
			{
				pkResultSet.close();
			}
			// Runs on success and on failure, so the borrowed connection always goes back to the
			// pool.
			connPool.releaseConnection(conn);
		}
		// Reached only when no exception was thrown, so tableIdentifier is always assigned here.
		TableInfo tableInfo = new TableInfo(tableIdentifier, columnsInfo);
		return tableInfo;
	}

	@Override
	public List<String> getObjectList(String objectName) throws Exception
	{
		List<String> tables = new ArrayList<String>();
		// The connection is taken outside both try blocks, so the first block releases it itself
		// on failure before the second block's finally is in force.
		Connection conn = connPool.getInitialConnection();
		DatabaseMetaData md;
		String dbName;
		TableNameParts tps;
		try
		{
			md = conn.getMetaData();
			dbName = md.getDatabaseProductName();
			tps = new TableNameParts(objectName,dbName);
		}
		catch(Exception excep)
		{
			connPool.releaseConnection(conn);
			throw excep;
		}
		// Try-with-resources closes the table result set; the four type names limit matches to
		// tables, views, aliases and synonyms.
		try(ResultSet tableResultSet = md.getTables(new MetaIdentifier(tps.getCatalogName(),metadata).getName(),
									   new MetaIdentifier(tps.getSchemaName(),metadata).getName(),
									   new MetaIdentifier(tps.getTableName(),metadata).getName(),
									   new String[] { "TABLE", "VIEW", "ALIAS", "SYNONYM" }))
		{
			while (tableResultSet.next())
			{
				// Columns 1 to 3 of a getTables row are the catalog, schema and table name, which
				// are merged into one qualified name.
				String p1 = tableResultSet.getString(1);
				String p2 = tableResultSet.getString(2);
				String p3 = tableResultSet.getString(3);
				String fqn = TableNameParts.mergeParts(p1,p2,p3);
				tables.add(fqn);
			}
		}
		catch(Exception excep)
		{
			logger.warn("Excpetion occurred while processing fetching table names with pattern : "+objectName);
			throw excep;
		}
		finally
		{
			connPool.releaseConnection(conn);
		}
		return tables;
	}

	@Override
	public Map<String, List<String>> getObjectList(String[] objectNames) throws Exception
	{
		// Each name or pattern borrows its own connection; a repeated name keeps only the list
		// from its last lookup.
		Map<String,List<String>> tables = new HashMap<String,List<String>>();

		for(String object: objectNames)
		{
			tables.put(object, getObjectList(object));
		}
		return tables;
	}

}
