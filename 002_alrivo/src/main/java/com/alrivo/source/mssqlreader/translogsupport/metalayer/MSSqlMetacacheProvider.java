/*
 * Builds SQL Server table definitions for a change-capture cache and keeps them in the inherited
 * cache. initialize takes the JDBC connection and session object from the properties and prepares
 * one column query and one primary key query. Parameter 1 of each query is fixed to DatabaseName
 * once, and parameters 2 and 3 are overwritten on every table lookup. getTableDefinition first
 * loads the session's exclude, include and key column lists, then loads columns, then primary
 * keys, then key indexes. The key step searches the columns already loaded, so the order matters.
 * Table definitions can also be rebuilt from supplied TypeInfo instead of queries, which replaces
 * or adds the cached type.
 */
package com.alrivo.source.mssqlreader.translogsupport.metalayer;

import com.taldadex.Identifier.Identifier;
import com.taldadex.Identifier.IdentifierMetadata;
import com.taldadex.Identifier.MetaIdentifier;
import com.taldadex.Identifier.MetadataBuilder;
import com.taldadex.Identifier.NormalIdentifier;
import com.taldadex.Identifier.RawIdentifier;
import com.taldadex.Identifier.TableIdentifier;
import com.taldadex.ddl.lib.dto.ColumnInfo;
import com.taldadex.ddl.lib.dto.TableInfo;
import com.taldadex.ddl.lib.dto.TypeInfo;
import com.alrivo.cdcProcess.Table;
import com.alrivo.cdcProcess.layer.metaprovider.MetacacheProvider;
import com.alrivo.cdcProcess.layer.metaprovider.exception.TableNotFoundException;
import com.alrivo.metaRepository.MetaDataRepositoryException;
import com.alrivo.source.errorHandling.Error;
import com.alrivo.source.errorHandling.MSSqlException;
import com.alrivo.source.errorHandling.MSSqlExternalException;
import com.alrivo.source.lib.exc.TransactionManagerException;
import com.alrivo.source.lib.intf.ISession;
import com.alrivo.source.lib.meta.Column;
import com.alrivo.source.lib.meta.MSSqlColumn;
import com.alrivo.source.lib.prop.Property;
import com.alrivo.source.lib.utils.Utils;
import com.alrivo.source.mssqlcommon.SQL;
import com.alrivo.uuid.UUID;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MSSqlMetacacheProvider extends MetacacheProvider {
	Connection con = null;
	protected ISession cdcSession;
	PreparedStatement columnMetaSelect = null;
	PreparedStatement keyMetaSelect = null;
	Logger logger = LogManager.getLogger(MSSqlMetacacheProvider.class);

	/* table name, key column list */
	protected HashMap<String, HashSet<String>> keyTableColMap = null;
	/**
	 * Identifier dialect built in initialize. It is used to parse the raw table list and to build
	 * column identifiers, and it is also published in the property map.
	 */
	IdentifierMetadata metadata = null;
	
	/**
	 * The superclass is constructed first with the "sqlserver" tag. initialize then needs the
	 * "Connection" object in prop, because it prepares statements on it right away.
	 */
	public MSSqlMetacacheProvider(UUID compUUID, Property prop) throws SQLException, MetaDataRepositoryException,
			TransactionManagerException {

		super(compUUID,prop,"sqlserver");

		initialize(prop);
	}

	protected void initialize(Property prop) throws SQLException {
		con = (Connection) prop.getObject("Connection",null);
		cdcSession = (ISession) prop.getObject("sessionObject",null);
		// The appended ORDER BY returns columns in ordinal order, so a table's column list follows
		// the table's column order.
		columnMetaSelect = con.prepareStatement(SQL.COLUMN_META_SELECT + " ) ORDER BY ORDINAL_POSITION");
		columnMetaSelect.setString(1, prop.getString("DatabaseName",""));
		keyMetaSelect = con.prepareStatement(SQL.PRIMARY_KEY_SELECT);
		keyMetaSelect.setString(1, prop.getString("DatabaseName",""));
		String connURL = prop.getString("ConnectionURL","");
		
		  String dbType = "";
      // An empty ConnectionURL falls back to "mssql". Any other URL has its type derived by
      // Utils.getDBType.
      if(!connURL.equalsIgnoreCase("")) {
          if(connURL != null) {
              dbType = com.alrivo.source.lib.utils.Utils
                      .getDBType(connURL);
          }
      } else {
              dbType = "mssql";
      }
		
      metadata =  MetadataBuilder.build(dbType);
      // Storing the metadata and this provider in the shared property map lets other holders of
      // the same Property object reach them.
      prop.getMap().put("Mssql_Metadata", metadata);
      prop.getMap().put("MSSqlMetacacheProvider", this);
	}
	
	/**
	 * Marks loaded columns as key columns from the database primary key. It returns at once if the
	 * table already has key columns, so a user key list applied in getColumnDefinition takes
	 * precedence over the primary key. It must run after getColumnDefinition, because it matches
	 * by name against tbl.getColumns().
	 */
	protected void getkeyDefinition(Table tbl,Identifier tableNameInput) throws SQLException {
		ResultSet keyDetailsResult = null;

		if (tbl.getHaskeyCols() == true)
			return;

		try {
			// get list of keys for specified table
			TableIdentifier tableIdentifier = new TableIdentifier(tableNameInput.getPlainName(),tableNameInput.getMetadata());
			// The second and third parts of the parsed table identifier are used as owner and
			// table name for the query's parameters 3 and 2.
			String tableOwner = new MetaIdentifier(tableIdentifier.getSecondPart()).getName();
			String tableName = new MetaIdentifier(tableIdentifier.getThirdPart()).getName();
			
			if (logger.isDebugEnabled())
				logger.debug("TableName: " + tableName);
			
			if (logger.isDebugEnabled())
				logger.debug("OwnerName: " + tableOwner);
		
			keyMetaSelect.setString(2, tableName);
			keyMetaSelect.setString(3, tableOwner);

			long startTime = System.currentTimeMillis();
			keyDetailsResult = keyMetaSelect.executeQuery();
			long endTime = System.currentTimeMillis();
			if(logger.isInfoEnabled())
				logger.info("Time taken to execute the query "+keyMetaSelect.toString()+" is "+(endTime - startTime)/1000+" seconds");
			while (keyDetailsResult.next()) {
				// Any returned primary key row sets the flag, even if its column name matches no
				// loaded column. The name match below ignores case, and an unmatched name changes
				// no column.
				tbl.setHaskeyCols(true);
				String columnName = keyDetailsResult.getString("COLUMN_NAME");
				if (logger.isInfoEnabled())
					logger.info("PrimaryKey column  : " + columnName);
				ArrayList<Column> colList = tbl.getColumns();
				for (int k = 0; k < colList.size(); k++) {
					if(columnName.equalsIgnoreCase(colList.get(k).getName())){
						((MSSqlColumn) colList.get(k)).setKey(true);
						if (logger.isInfoEnabled())
							logger.info("Key Column at index : " + k);
						break;
					}
				}
			}

			if (keyDetailsResult != null)
				keyDetailsResult.close();
		} catch (SQLException e) {

			if (keyDetailsResult != null)
				keyDetailsResult.close();

			String errorString = String.format(
					"Got Exception while trying to Fetch Primary Key information for Tables ErrorCode :  %s ; SQLCode : %s ; SQL Message : %s ;",
					e.getErrorCode(), e.getSQLState(), e.getMessage()
					);
			MSSqlException mssqlException = new MSSqlExternalException(Error.FAILED_SQL_EXECUTION,errorString);
			logger.error(mssqlException.getMessage(),mssqlException);
			throw e;
		}
	}


	/**
	 * Builds an array as long as the column list. It holds the indexes of key columns first and
	 * fills the remaining slots with -1. Example: four columns with keys at 1 and 3 give [1, 3,
	 * -1, -1]. When the table has no key columns, every column counts, so four columns give [0, 1,
	 * 2, 3].
	 */
	private void setKeyColumnIndex(Table tbl) {
		
		int size = tbl.getColumns().size();
		int[] indexArray = new int[size]; 
		for(int itr = 0 ; itr < size ; itr++){
				indexArray[itr] = -1;
		}
		int indexItr = 0;
		for(int itr = 0 ; itr < size ; itr++){
			MSSqlColumn col = ((MSSqlColumn)tbl.getColumns().get(itr));
			if(tbl.getHaskeyCols()){
     	     if(col.isKey()){
     	    	 indexArray[indexItr++] = 	itr;
     	     }
   		   } else {
   			 indexArray[indexItr++] = 	itr;
   		   }
		}
		
		
		if (logger.isDebugEnabled()){
			logger.debug("Key Column Index array:");
			for (int itr = 0; itr < size; itr++) {
				logger.debug("Key Column at index : " + indexArray[itr]);
			}
		}
		tbl.setKeyColumnIndex(indexArray);
	
	}
	/**
	 * Appends one MSSqlColumn per row of the column query to the table's existing column list.
	 * Each column gets its exclusion flag from the exclude or include lists and its key flag from
	 * the user key list.
	 */
	protected void getColumnDefinition(Table tbl,Identifier tableNameInput) throws SQLException {

		ResultSet colDetailsResult = null;

		try {
			// get column metadata for specified table
			TableIdentifier tableIdentifier = new TableIdentifier(tableNameInput.getPlainName(),tableNameInput.getMetadata());
			String tableOwner = new MetaIdentifier(tableIdentifier.getSecondPart()).getName();
			String tableName = new MetaIdentifier(tableIdentifier.getThirdPart()).getName();
			
			if (logger.isDebugEnabled())
				logger.debug("TableName: " + tableName);
			
			if (logger.isDebugEnabled())
		        logger.debug("OwnerName: " + tableOwner);
			
			// This stays true only if the query returns no rows. In that case the method throws
			// after closing the result set.
			boolean empty = true;
			columnMetaSelect.setString(2, tableName);
			columnMetaSelect.setString(3, tableOwner);
			
			long startTime = System.currentTimeMillis();
			colDetailsResult = columnMetaSelect.executeQuery();
			long endTime = System.currentTimeMillis();
			if(logger.isInfoEnabled())
				logger.info("Time taken to execute the query "+columnMetaSelect.toString()+" is "+(endTime - startTime)/1000+" seconds");

			ArrayList<Column> tcolumns = tbl.getColumns();

			while (colDetailsResult.next()) {
				empty = false; 
				MSSqlColumn column = new MSSqlColumn();
				column.setName(colDetailsResult.getString("COLUMN_NAME"));
				// ORDINAL_POSITION counts from 1, so the stored index counts from 0.
				column.setIndex(colDetailsResult.getInt("ORDINAL_POSITION") - 1);
				column.setDataTypeName(colDetailsResult.getString("DATA_TYPE"));
				column.setInternalColumnType(column.getDataTypeName(),"String");
				// Each value is read with getString first because getInt returns 0 for SQL NULL.
				// That check leaves length, precision and scale unset instead of 0 when the column
				// has none.
				if(colDetailsResult.getString("CHARACTER_MAXIMUM_LENGTH") != null)
				column.setDataLength(colDetailsResult.getInt("CHARACTER_MAXIMUM_LENGTH"));
				if(colDetailsResult.getString("NUMERIC_PRECISION") != null)
				column.setPrecision(colDetailsResult.getInt("NUMERIC_PRECISION"));
				if(colDetailsResult.getString("NUMERIC_SCALE") != null)
				column.setScale(colDetailsResult.getInt("NUMERIC_SCALE"));
				if (colDetailsResult.getString("IS_NULLABLE").equalsIgnoreCase("YES")) {
					column.setNullable("Y");
				} else {
					column.setNullable("N");
				}
				column.setKey(false);
				column.setExcluded(false);
					// The exclude list wins. The include list is consulted only when the table has
					// no exclude list. A table absent from either map keeps all its columns.
					if (excludedTableColMap != null && excludedTableColMap
							.get(new Identifier(tbl.getFullyQualifiedName())) != null) {
							if ((excludedTableColMap
								.get(new Identifier(tbl.getFullyQualifiedName())))
								.contains(column.getName()) == true) {
								   column.setExcluded(true);
							  }
					}else if(includedTableColMap != null){
			        	if (includedTableColMap
	    						.get(new Identifier(tbl.getFullyQualifiedName())) != null){
			        		if ((includedTableColMap
			        				.get(new Identifier(tbl.getFullyQualifiedName())))
			        				.contains(column.getName()) == false) {
			        			column.setExcluded(true);
		        		   }
	    				}
			        }
	
				// The key list map is keyed by the plain fully qualified name, not an Identifier.
				// A match also sets the table's key flag, which makes getkeyDefinition skip the
				// primary key query.
				if (keyTableColMap != null) {
					if (keyTableColMap
							.get(tbl.getFullyQualifiedName()) != null){
						if ((keyTableColMap
								.get(tbl.getFullyQualifiedName()))
								.contains(column.getName()) == true) {
							   column.setKey(true);
							   tbl.setHaskeyCols(true);
						  }
					}
				}
					tcolumns.add(column);
			}
			if (colDetailsResult != null)
				colDetailsResult.close();

			if(empty) {
				String errorString = " Tables specified " +tbl.getFullyQualifiedName();
				// This RuntimeException is not a SQLException, so the catch below does not handle
				// it and it reaches the caller unchanged.
				RuntimeException exception = new RuntimeException("External Exception "+Error.COLUMNS_DONT_EXIST_FOR_SPECIFIED_TABLES + errorString);
				logger.error(exception.getMessage(), exception);
				throw exception;

			}
		} catch (SQLException e) {

			if (colDetailsResult != null)
				colDetailsResult.close();

			String errorString = String.format(
					"Got Exception while trying to Fetch Column Metadata for Tables ErrorCode :  %s ; SQLCode : %s ; SQL Message : %s ;",
					e.getErrorCode(), e.getSQLState(), e.getMessage());
			MSSqlException mssqlException = new MSSqlExternalException(Error.FAILED_SQL_EXECUTION,errorString);
			logger.error(mssqlException.getMessage(),mssqlException);
			throw e;
		}
	}

	/**
	 * Stores the session's column list for this table as a set keyed by the table's Identifier. It
	 * returns true whenever the session returns a non-null array. An empty array still creates an
	 * entry, and that entry marks every column excluded when columns are filtered.
	 */
	protected boolean fillIncludedColumnList(Table tbl) throws Exception{
		boolean gotIncludedColumnList = false;
		String[] includeColslist = null;
		includeColslist = cdcSession.getColumns(tbl.getFullyQualifiedName());    
		HashSet<String> colSet;
		if (includeColslist != null) {
			colSet = new HashSet<String>();
			for (int colItr = 0; colItr < includeColslist.length; colItr++) {
				colSet.add(includeColslist[colItr]);
			}
			if (includedTableColMap == null) {
				includedTableColMap = new HashMap<Identifier, HashSet<String>>();
			}
			includedTableColMap.put(new Identifier(tbl.getFullyQualifiedName()), colSet);
			gotIncludedColumnList = true;
		}
		return gotIncludedColumnList;
	}
	/**
	 * Works the same way as fillIncludedColumnList, but for the exclude list. A non-null result
	 * here makes callers skip the include list.
	 */
	protected boolean fillExcludedColumnList(Table tbl) throws Exception{
        boolean gotExcludedColumnList = false;
		String[] excludeColslist = null;
        excludeColslist = cdcSession.getExcludedColumns(tbl.getFullyQualifiedName());
		HashSet<String> colSet;
    	if (excludeColslist != null){
			colSet = new HashSet<String>();
			for (int colItr = 0; colItr < excludeColslist.length; colItr++) {
				colSet.add(excludeColslist[colItr]);
			}
			if (excludedTableColMap == null) {
				excludedTableColMap = new HashMap<Identifier, HashSet<String>>();
			}
			excludedTableColMap.put(new Identifier(tbl.getFullyQualifiedName()), colSet);
			gotExcludedColumnList = true;
		}
    	return gotExcludedColumnList;
	}

	/**
	 * The key list is keyed by the plain fully qualified name string, matching the lookups in
	 * getColumnDefinition and fillColumnDataFromTableInfo.
	 */
	protected boolean fillKeyColumnList(Table tbl) throws Exception{
		boolean gotKeyColumnList= false;
		List<String> keyColslist = null;
        keyColslist = cdcSession.getKeyColumns(tbl.getFullyQualifiedName());
		HashSet<String> colSet;    		
		if (keyColslist != null) {
			colSet = new HashSet<String>();
			for (int colItr = 0; colItr < keyColslist.size(); colItr++) {
				colSet.add(keyColslist.get(colItr));
			}
			if (keyTableColMap == null) {
				keyTableColMap = new HashMap<String, HashSet<String>>();
			}
			keyTableColMap.put(tbl.getFullyQualifiedName(), colSet);
			gotKeyColumnList = true;
		}
		return gotKeyColumnList;
	}
	@Override
	protected Table getTableDefinition(Identifier tableNameInput) throws SQLException {
		TableIdentifier tableIdentifier = new TableIdentifier(tableNameInput.getPlainName(),tableNameInput.getMetadata());
		String tableOwner = new NormalIdentifier(tableIdentifier.getSecondPart()).getName();
		String tableName = new NormalIdentifier(tableIdentifier.getThirdPart()).getName();

		Table tbl = new Table(tableOwner,tableName);

		try {
			// The include list is fetched only when no exclude list exists, which mirrors the
			// column filter where the exclude list wins.
			if(fillExcludedColumnList(tbl) == false){
				fillIncludedColumnList(tbl);
		}
		fillKeyColumnList(tbl);
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			RuntimeException exception = new RuntimeException("External Exception "+e.toString());
			logger.error(exception.getMessage(), exception);
	        throw exception;
		}

		// The order is required: columns must exist before primary keys are matched to them, and
		// key flags must be final before the index array is built.
		getColumnDefinition(tbl,tableNameInput);
		getkeyDefinition(tbl,tableNameInput);
		setKeyColumnIndex(tbl);

		return tbl;
	}
	/**
	 * Splits the inherited rawTableList on ';' and wraps each entry as a RawIdentifier in this
	 * provider's dialect. The loop runs from 1 and reads entry itr-1, so it covers every entry.
	 */
	public ArrayList<Identifier> getTableNames() throws SQLException {
		String[] trimmedTables = parser.split(rawTableList,';');
        ArrayList<Identifier> tableNames = new ArrayList<Identifier>();
        for (int itr = 1 ; itr <= trimmedTables.length;itr++){
        	tableNames.add(new RawIdentifier(trimmedTables[itr-1], metadata));
        }
      return tableNames;
	}

   /**
    * Loads each configured table through the inherited getTableStructure. The first exception
    * stops the loop, so later tables are not loaded.
    */
   public void initializeTableCache() throws Exception{
	   String[] trimmedTables = parser.split(rawTableList,';');
       for (int itr = 1 ; itr <= trimmedTables.length;itr++){
           Identifier tableName = new RawIdentifier(trimmedTables[itr-1], metadata);
           getTableStructure(tableName);
       }
  }
   
   /**
    * Turns a cached table into a TypeInfo holding each column's name, type name and key flag. The
    * LinkedHashSet keeps column order. It returns null when the lookup yields null. Precision,
    * scale and exclusion flags are not carried into the result.
    */
   public TypeInfo getTypeInfoForTable(TableIdentifier fullyQualifiedTableName) throws Exception {
	   LinkedHashSet<ColumnInfo> columns = new LinkedHashSet<ColumnInfo>();
	   Table table = getStaticTableStructure(new NormalIdentifier(fullyQualifiedTableName.getName(),metadata));
	   TypeInfo typeDetail = null;
	   if(table != null) {
		   ArrayList<Column> tableColumns = table.getColumns();
		   for(Column tableColumn :  tableColumns) {
			   NormalIdentifier columnIdentifier = new NormalIdentifier(((MSSqlColumn)tableColumn).getName(),metadata);
			   ColumnInfo column = new ColumnInfo(columnIdentifier,((MSSqlColumn)tableColumn).getDataTypeName(),
					   ((MSSqlColumn)tableColumn).isKey());
			   columns.add(column);
		   }
		   typeDetail = new TypeInfo(new TableInfo(fullyQualifiedTableName, columns),table.typeUUID());
		   logger.warn("Updating typeInfo for table in ERA  : "+fullyQualifiedTableName);
	   }
	   return typeDetail;
   }

   /**
    * Replays each supplied table and TypeInfo pair through updateLocalCacheForTable. It stops at
    * the first failure.
    */
   public void updateLocalCacheWithTypeInfoFromERATable(Map<TableIdentifier,TypeInfo> exisitingTypeDetails) throws Exception {
	   for(Map.Entry<TableIdentifier, TypeInfo> entry :  exisitingTypeDetails.entrySet()) {
		   Identifier tableName = new Identifier(entry.getKey().getName(),metadata);
		   TypeInfo typeInfo =  entry.getValue();
		   updateLocalCacheForTable(tableName,typeInfo);
	   }
    }
   
   /**
    * Rebuilds one table from a TypeInfo and registers it under the TypeInfo's UUID. If the table
    * is already cached, its old type is removed first and the column lists are not fetched again.
    * If it is not cached, the exclude, include and key lists are fetched from the session before
    * the columns are filled.
    */
   public void updateLocalCacheForTable(Identifier tableName,TypeInfo typeInfo) throws Exception{
	
	   TableInfo tableInfo = typeInfo.getTableDef();
	   TableIdentifier tableIdentifier = new TableIdentifier(tableName.getPlainName(), tableName.getMetadata());
	   String tableO = new MetaIdentifier(tableIdentifier.getSecondPart()).getName();
	   String tableN = new MetaIdentifier(tableIdentifier.getThirdPart()).getName();
	   Table tbl =  new Table(tableO,tableN);
	   Table table = null;
	   try {
		   table = getStaticTableStructure(new NormalIdentifier(tableName));
	   }catch(Exception e) {
		   // A missing table is the normal case for the add path, so only TableNotFoundException
		   // is swallowed. Every other lookup failure propagates.
		   if(!(e instanceof TableNotFoundException)) {
			   throw e;
		   }
	   }
	   if(table != null) {
		   removeTableType(tableName,table);
		   logger.warn("Updating typeInfo for table in localCache  : "+tableName);
	   } else {
		   logger.warn("Adding typeInfo for table in localCache  : "+tableName);

		   try {
			   if(fillExcludedColumnList(tbl) == false){
				   fillIncludedColumnList(tbl);
			   }
			   fillKeyColumnList(tbl);
		   } catch (Exception e) {
			   RuntimeException exception = new RuntimeException("Error :"+e.toString());
			   logger.error(exception.getMessage(), exception);
			   throw exception;
		   }
	   }
	   fillColumnDataFromTableInfo(tbl,tableInfo);
	   try {
		   UUID tableUUID = typeInfo.getUuid();
		   addTableType(tableName,tbl,tableUUID);
	   } catch(Exception exp) {
		   logger.error("Got exception while updating type for table : "+tableName+" ", exp);
		   throw exp;
	   }
	   logger.warn("Done adding/updating typeInfo for table in localCache  : "+tableName);
   }

   /**
    * Fills columns from the ColumnInfo set in its order and applies the same exclude, include and
    * key list rules as getColumnDefinition. Index, data length and nullability are not set.
    * Precision and scale are narrowed to int by cast. A column becomes a key if either its
    * ColumnInfo or the user key list says so. The key index array is then rebuilt.
    */
   public void fillColumnDataFromTableInfo(Table tbl,TableInfo tableInfo) throws Exception {
	   ArrayList<Column> tcolumns = tbl.getColumns();
	   LinkedHashSet<ColumnInfo> columns = tableInfo.getColumns();
	   for(ColumnInfo colInfo : columns) {
		   MSSqlColumn column = new MSSqlColumn();
		   column.setName(colInfo.getColumnName());
		   column.setDataTypeName(colInfo.getColumnType());
		   column.setInternalColumnType(column.getDataTypeName(),"String");
		   column.setPrecision((int)colInfo.getPrecision());
		   column.setScale((int)colInfo.getScale());
		   column.setKey(colInfo.isKey());
		   if(colInfo.isKey()) {
			   tbl.setHaskeyCols(true);
		   }
		   column.setExcluded(false);
		   if (excludedTableColMap != null && excludedTableColMap
				   .get(new Identifier(tbl.getFullyQualifiedName())) != null) {
				   if ((excludedTableColMap
						   .get(new Identifier(tbl.getFullyQualifiedName())))
						   .contains(column.getName()) == true) {
					   column.setExcluded(true);
				   }
		   }else if(includedTableColMap != null){
			   if (includedTableColMap
					   .get(new Identifier(tbl.getFullyQualifiedName())) != null){
				   if ((includedTableColMap
						   .get(new Identifier(tbl.getFullyQualifiedName())))
						   .contains(column.getName()) == false) {
					   column.setExcluded(true);
				   }
			   }
		   }

		   if (keyTableColMap != null) {
			   if (keyTableColMap
					   .get(tbl.getFullyQualifiedName()) != null){
				   if ((keyTableColMap
						   .get(tbl.getFullyQualifiedName()))
						   .contains(column.getName()) == true) {
					   column.setKey(true);
					   tbl.setHaskeyCols(true);
				   }
			   }
		   }
		   tcolumns.add(column);
	   }
	   setKeyColumnIndex(tbl);
   }
}
