package com.alrivo.source.mssqlcommon;

import com.taldadex.Identifier.Identifier;
import com.taldadex.Identifier.IdentifierMetadata;
import com.taldadex.Identifier.MetaIdentifier;
import com.taldadex.Identifier.MetadataBuilder;
import com.taldadex.Identifier.NormalIdentifier;
import com.taldadex.Identifier.QueryIdentifier;
import com.taldadex.Identifier.TableIdentifier;
import com.taldadex.specialNameHandler.ParserFactory;
import com.alrivo.exception.TableFailureException;
import com.alrivo.source.errorHandling.MSSqlException;
import com.alrivo.source.errorHandling.MSSqlExternalException;
import com.alrivo.source.lib.constant.CDCConstant;
import com.alrivo.source.lib.exc.TransactionManagerException;
import com.alrivo.source.lib.intf.IMetadataRecord;
import com.alrivo.source.lib.intf.ISession;
import com.alrivo.source.lib.meta.MSSqlColumn;
import com.alrivo.source.mssqlcommon.MSSQLConfiguration.ICDCConfiguration;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/*
* Retrieve the list of tables specified in the initial query and fill in their corresponding metadata also.
*/
public class MSSqlTables {
	 /************************************************************************************************************************
    *                                                  Objects
   *************************************************************************************************************************/
	HashMap<String, MSSqlTable>	tableList;
	HashMap<String, String>		tableObjectList;	//To retrieve the table Name given the ObjectId.
	MSSqlConnection 	mssqlConnection;
	Logger				logger = LogManager.getLogger(MSSqlTables.class);
	Iterator<MSSqlTable>	tableIterator = null;
	String	databaseName;
	int		totalNoOfTables = 0;
	Identifier[] excludedTableList = null;
	boolean LowerCaseNames = false;

	Map<String, Object> props = null;
	String returnNumericAs = "String";
	
	boolean captureCDDL = false;
	String quiesceMarkerTableName = "QUIESCEMARKER";
	
	/*************************************************************************************************************************
    *                                                   Methods
   **************************************************************************************************************************/

	public MSSqlTables(MSSqlConnection connection, Identifier[] tables, Identifier[] excludedTableList, ISession session, String databaseName, ICDCConfiguration cdcConfigurationHandler) throws TransactionManagerException, TableFailureException
   	{
		if(excludedTableList != null) { 
			// Copied so later changes to the caller's array do not alter the exclude filter; the
			// Identifier elements themselves are shared.
			this.excludedTableList = Arrays.copyOf(excludedTableList, excludedTableList.length) ;
		} 
		
   		tableList			= new HashMap<String, MSSqlTable>(CDCConstant.WA_SIZE_TABLELIST);
   		tableObjectList 	= new HashMap<String, String>(CDCConstant.WA_SIZE_TABLELIST);
   		mssqlConnection		= connection;
   		this.databaseName	= databaseName; 
   		totalNoOfTables = 0;
   		
   		if(session.getPropertyMap().containsKey("LowerCaseNames"))
   		{
   			// The property must hold a Boolean. Any other type throws ClassCastException, and a
   			// null value throws NullPointerException on unboxing.
   			LowerCaseNames = (boolean)session.getPropertyMap().get("LowerCaseNames");
   		}
   		else
   			LowerCaseNames = false;
   		
   		props = session.getPropertyMap();
   		if(session.getPropertyMap().containsKey("_h_returnNumericAs")) {
   			returnNumericAs = (String) session.getPropertyMap().get("_h_returnNumericAs");
   		}else {
   			returnNumericAs = "String";
   		}
   		
		if(session.getPropertyMap().containsKey("CDDLCapture"))
			captureCDDL = (boolean) session.getPropertyMap().get("CDDLCapture");
		else
			captureCDDL = false;
   		
		if(session.getPropertyMap().containsKey("MSSqlLayered") && (boolean) session.getPropertyMap().get("MSSqlLayered")) {
			if(session.getPropertyMap().containsKey("QuiesceMarkerTable"))
				quiesceMarkerTableName = (String) session.getPropertyMap().get("QuiesceMarkerTable");
			else
				quiesceMarkerTableName = "QUIESCEMARKER";
		} else {
			// An empty marker name turns off the not-found exemption in fillTableMetadataForTable,
			// since a "schema.table" string is never empty.
			quiesceMarkerTableName = "";
		}
   		
   		// Order matters: tableList must be filled before CDC configuration, column metadata and
   		// the object id map, all of which read it.
   		fillTableMetadata(tables);						//Fill the plain table metadata first

		/*For configuring CDC*/
	   	Collection<MSSqlTable> tableCollection = getTableList().values();
	   	tableIterator = tableCollection.iterator();
	   	// The iterator must be set before this call, because the handler receives this object and
	   	// can walk the tables through getTableName.
	   	cdcConfigurationHandler.configureTableCDC(this);	
		/**********************/ 
   		
		if(!session.getPropertyMap().containsKey("MSSqlLayered") || !((boolean)session.getPropertyMap().get("MSSqlLayered")))
				fillColumnMetadata(tables, session);
		
		fillTableObjectList();								//Map object ids to table names
		// Leaves the shared cursor at the start, since fillTableObjectList ran it to the end.
		resetIterator();
		if(logger.isInfoEnabled())
		{
	   		logger.info("Table Metadata retrieval is successful");
		}
   	}

	public void resetIterator()
	{
		tableIterator = getTableList().values().iterator();
	}
	
	public String getDatabaseName()
	{
		return databaseName;
	}
	
	public int getTotalNoOfTables() {
		return totalNoOfTables;
	}
	
	public MSSqlColumn getNewMSSqlColumn()
	{
		return new MSSqlColumn();
	}

	/**************************************************************
	* 	Create a new table object for the owner and table name   *
	**************************************************************/
	public MSSqlTable getNewTable(String ownName, String tabName)
   	{
   		return new MSSqlTable(ownName, tabName);
   	}
	
   	/**************************************************************
   	* Name       : fillTableMetadata                              *
   	* Description: Fill in all the tables specified in the Table  *
   	* 			   definition.                                    *
   	* Parameters: Table identifiers.                              *
   	* Return	: None										      *
	* Note: The column metadata and key column information is     *
	* 		filled in later.                                      *
   	**************************************************************/
   	private void	fillTableMetadata(Identifier[] tables) throws TransactionManagerException, MSSqlException,
   							 TableFailureException
   	{
   		StringBuilder	mssqlReaderTablePrint = new StringBuilder();
   		mssqlReaderTablePrint.append("MSSqlReader is configured to read from following tables : ");
   		for (int i = 1;i<tables.length+1;i++)
   		{
   			TableIdentifier tableIdf = new TableIdentifier( tables[i - 1].getPlainName() , tables[i - 1].getMetadata());
			fillTableMetadataForTable(tableIdf,mssqlReaderTablePrint);
   		}
   		// Logged at warn level, so the configured table list is recorded even when info logging is
   		// off.
   		logger.warn(mssqlReaderTablePrint.toString());
   		logger.warn("TotalNoOfTables: "  +totalNoOfTables);
   	}

   	private void fillTableMetadataForTable(TableIdentifier tableIdf,
			StringBuilder mssqlReaderTablePrint) throws TransactionManagerException,
   		MSSqlException, TableFailureException {
   		String tableSelect = SQL.TABLE_NAME_SELECT;
   		tableSelect += " ) ";
   		
   		// build exclude filter
   		if(this.excludedTableList != null) {
   			String tableexcludeSelect = SQL.TABLE_NAME_EXCLUDE;
   			String OR_SELECT_TABLE_LIKE = "OR (TABLE_NAME LIKE ? ESCAPE '\\' AND TABLE_SCHEMA LIKE ? ESCAPE '\\')";
   			// Starts at 1, so one OR clause is appended for every excluded entry after the first.
   			// The binding below fills a pair for every entry, so SQL.TABLE_NAME_EXCLUDE must
   			// itself carry the first pair; two entries give one appended clause.
   			for(int i= 1; i < this.excludedTableList.length; i++) {
   				tableexcludeSelect += OR_SELECT_TABLE_LIKE;
   			}
   			
   			tableexcludeSelect += " ) ";
   			// Rows are dropped when their KEYID equals schema + '.' + table of any excluded match,
   			// so the base table select must expose KEYID in that same "schema.table" form.
   			String selectstmt = "select * from (" + tableSelect + 
   					") X where X.KEYID NOT IN (select '' + Y.TABLE_SCHEMA + '.' + Y.TABLE_NAME AS KEYID from (" + tableexcludeSelect + ") Y)";
   			tableSelect = selectstmt;
   		}
   		
   		if(logger.isInfoEnabled())
   		{
   			logger.info("Table Select Query : "+ tableSelect);
   		}
			
   		CallableStatement callStatement = null;
   		ResultSet   tableNameResult		= null;
   		try
   		{
   			callStatement = mssqlConnection.getConnection().prepareCall(tableSelect);
   			callStatement.setString(1, databaseName);
   			String ownerName;
   			String tabName; 
   			
   			// Checked before the query runs; the finally block still closes the prepared
   			// statement.
   			if(tableIdf.getSecondPart() == null)
   			{
   				String errorString = "Owner Name or Table Name not specified for the table: " + tableIdf.getPlainName();
				MSSqlException mssqlException = new MSSqlExternalException(com.alrivo.source.errorHandling.Error.TABLE_NAME_OR_OWNERNAME_NOT_SPECIFIED,
																			errorString);

				logger.error(mssqlException.getMessage());
				throw mssqlException;
   			}
   			ownerName = new MetaIdentifier(tableIdf.getSecondPart()).getName();
   			tabName 	= new MetaIdentifier(tableIdf.getThirdPart()).getName();
   			callStatement.setString(2, tabName);		
   			callStatement.setString(3, ownerName);
   			
   			int i = 2; // next param 
   			// build exclude filter
   	   		if(this.excludedTableList != null) {
   	   			// Parameters 1 to 3 belong to the table select. The exclude query starts at 4 with
   	   			// its catalog, then takes one (table, owner) pair per excluded entry. With two
   	   			// excluded tables the bindings are 4 = database, 5/6 = first table and owner, 7/8
   	   			// = second, eight in all.
   	   			callStatement.setString(i*2, databaseName);
   	   			i++; // exclude catalog table added
   	   			for(int offset = 1; offset < this.excludedTableList.length+1; offset++) {
   	   				TableIdentifier tableIdfExc = new TableIdentifier( this.excludedTableList[offset - 1].getPlainName() , this.excludedTableList[offset - 1].getMetadata());
   		   			if(tableIdfExc.getSecondPart() == null)
   		   			{
   		   				String errorString = "Owner Name or Table Name not specified for the excluded table: " + tableIdfExc.getPlainName();
   		   				MSSqlException mssqlException = new MSSqlExternalException(com.alrivo.source.errorHandling.Error.TABLE_NAME_OR_OWNERNAME_NOT_SPECIFIED,
   		   					errorString);

   						logger.error(mssqlException.getMessage());
   						throw mssqlException;
   		   			}
   		   			String ownerNameExc = new MetaIdentifier(tableIdfExc.getSecondPart()).getName();
   		   			String tabNameExc 	= new MetaIdentifier(tableIdfExc.getThirdPart()).getName(); 
   		   			callStatement.setString((i*2)-1, tabNameExc);
   		   			callStatement.setString(i*2, ownerNameExc);

   	   				i++; // exclude table value added for 1 table
   	   			}
   	   		}
   			long startTime = System.currentTimeMillis();
   			tableNameResult= callStatement.executeQuery();
   			long endTime = System.currentTimeMillis();
   			if(logger.isInfoEnabled())
            {
   				// Integer division drops fractions: 1500 ms reports 1 second, and anything under
   				// 1000 ms reports 0.
   				logger.info("Time taken to execute the query "+ callStatement.toString()+" is "+(endTime-startTime)/1000 + " seconds");
            }
   			String ownNameResult;
   			String tabNameResult;
   			boolean empty = true;
   			int numberOfTables = 0;
   			while(tableNameResult.next())
   			{
   				empty = false;
   				ownNameResult 	= tableNameResult.getString("TABLE_SCHEMA");
   				tabNameResult	= tableNameResult.getString("TABLE_NAME");
   				// Keys are "schema.table" as returned by the database; a table matched by more
   				// than one identifier replaces its earlier entry.
   				String key 		= ownNameResult + "." + tabNameResult;
   				MSSqlTable	table = getNewTable(ownNameResult, tabNameResult);
   				// Stays false until fillIncludeExcludeKeyCols or fillPK finds key columns.
   				table.setHaskeyCols(false); //Initially set it to false, we will update it later
   				tableList.put(key, table);
   				if(logger.isInfoEnabled())
   				{
   						logger.info("Table information is retrieved from the database for " + key);
   				}
   				mssqlReaderTablePrint.append(key);
   				mssqlReaderTablePrint.append(", ");
   				numberOfTables++;
   			}
   			totalNoOfTables += numberOfTables;
   			// Closed here before a possible throw; the finally block closes them again, which JDBC
   			// treats as a no-op on closed objects.
   			if(tableNameResult != null)
   				tableNameResult.close();
   			if(callStatement != null)	
   				callStatement.close();
   			
   			// An identifier that matches nothing is fatal unless CDDL capture is on or it names
   			// the quiesce marker table. When not layered the marker name is "", which never equals
   			// this concatenation because it always holds a dot.
   			if(empty && !captureCDDL && !quiesceMarkerTableName.equals(tableIdf.getSecondPart() + "." + tableIdf.getThirdPart())) {
   				String errorString = "Could not find Table specified in the database or User does not have access permission. Table specified "
   						+ tableIdf.getSecondPart() + "." + tableIdf.getThirdPart();
   				MSSqlException mssqlException = new MSSqlExternalException(com.alrivo.source.errorHandling.Error.TABLE_SPECIFIED_DONT_EXIST,
   						errorString);

   				logger.error(mssqlException.getMessage());
   				String tableName = tableIdf.getSecondPart() + "." + tableIdf.getThirdPart();
   				throw new TableFailureException(tableName, mssqlException);
   			}
   		}
   		catch(SQLException e)
   		{
   			String errorString = String.format("Got Exception while trying to Fetch Table Metadata ErrorCode :  %s ; SQLCode : %s ; SQL Message : %s ;", e.getErrorCode(), e.getSQLState(),e.getMessage());
   			MSSqlException mssqlException = new MSSqlExternalException(com.alrivo.source.errorHandling.Error.FAILED_SQL_EXECUTION, errorString);

   			logger.error(mssqlException.getMessage());
   			String tableName = tableIdf.getSecondPart() + "." + tableIdf.getThirdPart();
   			throw new TableFailureException(tableName, mssqlException);
   		}
   		finally
   		{
   			try
   			{
   				if(tableNameResult != null)
   					tableNameResult.close();
   				if(callStatement != null)	
   					callStatement.close();		
   			}
   			catch (SQLException sqlException) {

   			}
   		}
   	}
   	
   	/**
   	 * Case-insensitive match over the result's column names; JDBC column indexes start at 1.
   	 */
   	public boolean hasColumn(ResultSet rs, String columnName) throws SQLException {
   	    ResultSetMetaData rsmd = rs.getMetaData();
   	    int columns = rsmd.getColumnCount();
   	    for (int x = 1; x <= columns; x++) {
   	        if (columnName.equalsIgnoreCase(rsmd.getColumnName(x))) {
   	            return true;
   	        }
   	    }
   	    return false;
   	}
   	
   	public	void		checkIfTableHasCommandIdColumn() throws TransactionManagerException, TableFailureException
   	{
   		String 		tableOwner = null;
   		String 		tableName = null;
		String key = null;
		// Only the first table the cursor returns is checked, and the cursor is left one step past
		// it; HashMap order decides which table that is. An empty tableList skips the check
		// entirely.
		resetIterator();
		key = getTableName();
		if(key != null)
		{
			int charPos = key.indexOf('.');
			int charPosEnd = key.length();
			
			// Split at the first dot: "dbo.orders" gives owner "dbo" and table "orders".
			tableOwner = key.substring(0, charPos);
			tableName = key.substring((charPos+1),charPosEnd);
			
			PreparedStatement	stmt = null;
			ResultSet resultSet = null;
		       try {
		    	   // Fallback capture instance name used when the lookup returns no row, e.g.
		    	   // "dbo_orders".
		    	   String captureInstanceName = tableOwner+"_"+tableName;
		    	   	stmt = mssqlConnection.getConnection().prepareStatement(SQL.GET_CAPTURE_INSTANCE_NAME);
	        		stmt.setString(1, tableOwner+"."+tableName);
	        	    // JDBC query timeouts are in seconds, so 900 is fifteen minutes.
	        	    stmt.setQueryTimeout(CDCConstant.DEFAULT_QUERY_TIMEOUT_SECONDS);
	        	    resultSet = stmt.executeQuery();
	        	    
					if (resultSet.next()) {
						captureInstanceName = resultSet.getString(1);
					}
					if (resultSet != null) {
						resultSet.close();
					}
					// The first statement is closed here because stmt and resultSet are reassigned
					// below and the finally block only closes the last pair.
					if(stmt != null) {
						stmt.close();
					}
					// The change table is the capture instance name with "_CT" appended, e.g.
					// "dbo_orders_CT", read from the cdc schema.
					captureInstanceName += "_CT";
					String captureInstaceForQuery = new QueryIdentifier(captureInstanceName,
							MetadataBuilder.build("sqlserver")).getName();
		    	  	String  query ="select * from cdc."+captureInstaceForQuery;
	        		
	        		stmt = mssqlConnection.getConnection().prepareStatement(query);
	        	    // Set query timeout for all the query before execution.
	        	    stmt.setQueryTimeout(CDCConstant.DEFAULT_QUERY_TIMEOUT_SECONDS);
	        	    resultSet = stmt.executeQuery();
	        	    
	        	    // Only the result set metadata is inspected; no rows are read.
	        	    boolean hasCommandIdColumn  = hasColumn(resultSet, "__$command_id");
	        	    if (hasCommandIdColumn == false) {
	        	    	String errorMsg = " When TransactionSupport flag is set to true we need __$command_id column in shadow tables. "
									+ "The __$command_id column was introduced in a cumulative update in versions 2012 through 2016.";

						MSSqlException mssqlException = new MSSqlExternalException(
								com.alrivo.source.errorHandling.Error.SHADOW_TABLES_MISSING_COLUMN_COMMAND_ID,
								errorMsg);
						logger.fatal("Fatal exception occured while initialzing mssql reader. " + mssqlException.getMessage());
						String tableNameExc = key;
						throw new TableFailureException(tableNameExc, mssqlException);
			    	}
	        	    
	        	    if (resultSet != null) {
						resultSet.close();
					}
					if (stmt != null) {
						stmt.close();
					}
		     }
		     catch(SQLException exc)
		     {
	            	if (logger.isDebugEnabled())
	            		logger.debug("SQLException");
	            	String errorString = String.format("Got Exception while checking for __$command_id column in shadow tables . ErrorCode :  %s ; SQLCode : %s ; SQL Message : %s ;", exc.getErrorCode(), exc.getSQLState(), exc.getMessage());
	            	MSSqlException mssqlException = new MSSqlExternalException(com.alrivo.source.errorHandling.Error.FAILED_SQL_EXECUTION, errorString);

	            	logger.fatal(mssqlException.getMessage());
	            	String tableNameExc = key;
	            	throw new TableFailureException(tableNameExc, mssqlException);
		     }
		     finally 
		     {				
				try {
					if (resultSet != null) {
						resultSet.close();
					}
					if (stmt != null) {
						stmt.close();
					}	
					
				} catch (SQLException e) {
				}
			}
		}
   	}

   	/**************************************************************
   	* Name       : fillTableObjectList                            *
   	* Description: Map the object id of each table to its name.   *
   	* Return	: None										      *
   	**************************************************************/
	private void fillTableObjectList() throws TransactionManagerException, TableFailureException {			
			PreparedStatement	stmt1	= null;			
			ResultSet objectResultSet = null;
			String key = "";
					
			try {
				if(LowerCaseNames){
					// With LowerCaseNames the whole SQL text is lowercased, not just identifiers.
					stmt1	= mssqlConnection.getConnection().prepareStatement(SQL.GET_OBJECTID_FROM_TABLENAME.toLowerCase());
				}else
					stmt1	= mssqlConnection.getConnection().prepareStatement(SQL.GET_OBJECTID_FROM_TABLENAME);
				String objectId=null;
				resetIterator();
				while( (key = getTableName()) != null)
				{
					if(key!=null)
					{
						// Keys are "owner.table" strings. Only the first column of the first row
						// is used, and a table with no row gets no entry, so a lookup by its
						// object id returns null.
						stmt1.setString(1,key);
						// Under JDBC, re-executing the same statement closes its previous result
						// set, so only the last one needs closing after the loop.
						objectResultSet= stmt1.executeQuery();
						if(objectResultSet.next())
						{
							objectId = objectResultSet.getString(1);
							tableObjectList.put(objectId, key);
						}
					}
				}
				if(objectResultSet!=null)
					objectResultSet.close();
				if(stmt1!=null)
					stmt1.close();
			} 
			catch (SQLException e) 
			{
				String errorString = String.format("Got Exception while getting ObjectId for Tables. ErrorCode :  %s ; SQLCode : %s ; SQL Message : %s ;", e.getErrorCode(), e.getSQLState(),e.getMessage());
				MSSqlException mssqlException = new MSSqlExternalException(com.alrivo.source.errorHandling.Error.FAILED_SQL_EXECUTION, errorString);

				logger.error(mssqlException.getMessage());
				// key holds the table being processed when the failure happened, or "" if it
				// failed before the loop.
				String tableName = key;
				throw new TableFailureException(tableName, mssqlException);
			}
			finally
			{
				try
				{
					if(objectResultSet != null)
						objectResultSet.close();
					if(stmt1 != null)
						stmt1.close();
				}
				catch (SQLException e)
				{
				
				}
			}
	}

   	/**************************************************************
   	* Name       : fillColumnMetadata                             *
   	* Description: Fill in all the column metatdata for the tables *
   	* 			   specified and then fill with the key columns   *
   	* 			   and key column index array.                    *
   	* Parameters: Table identifiers and the session.              *
   	* Return	: None										      *
   	**************************************************************/
	private void fillColumnMetadata(Identifier[] tables, ISession session) throws TransactionManagerException, TableFailureException 
	{
		// Column lists for every table must exist before the second loop, which marks excluded,
		// included and key columns by name.
		for (int i = 1;i<tables.length+1;i++)
   		{
			TableIdentifier tableIdf = new TableIdentifier( tables[i - 1].getPlainName() , tables[i - 1].getMetadata());
			fillColumnDataForTable(tableIdf);
   		}
		
		for (int i = 1;i<tables.length+1;i++)
   		{
			TableIdentifier tableIdf = new TableIdentifier( tables[i - 1].getPlainName() , tables[i - 1].getMetadata());
			fillIncludeExcludeKeyCols(tableIdf, session);
   		}		
   		
   		resetIterator();
   		String key = null;
		while( (key = getTableName()) != null)
		{
			MSSqlTable table = tableList.get(key);
			if(table != null && !table.getHaskeyCols())
		   	fillPK(table);
			if(table != null && !table.getHaskeyCols() && logger.isInfoEnabled()){
				logger.info("No KeyCols or PrimaryKey column for " + table.getFullyQualifiedName());
			}
			// Tables left without any key column are keyed by all their columns.
			if(table != null) //Fill in the key_column_index_array
   		   setKeyColumnIndex(table);
		}
		
		return;
	}
	
   	private void fillColumnDataForTable(TableIdentifier tableIdf) throws TransactionManagerException, TableFailureException 
   	{
   		String columnSelect = SQL.COLUMN_META_SELECT;
       	// Ordering by ORDINAL_POSITION keeps the columns in table order. Each column's index is
       	// its list position, which setKeyColumnIndex assumes when it records list positions.
       	columnSelect += " ) ORDER BY ORDINAL_POSITION";
       	if(logger.isInfoEnabled())
   		{
   			logger.info("Column Select Query : "+ columnSelect);
   		}
   		CallableStatement callStatement = null;
   		ResultSet   colDetailsResult	= null;
   		try
   		{
   			callStatement = mssqlConnection.getConnection().prepareCall(columnSelect);
   			callStatement.setString(1, databaseName);
   			ParserFactory.getParser("");
   			
   			String ownerName = new MetaIdentifier(tableIdf.getSecondPart()).getName();
   			String tabName 	= new MetaIdentifier(tableIdf.getThirdPart()).getName();
   			
   			callStatement.setString(2, tabName);		
   			callStatement.setString(3, ownerName);	
   			long startTime = System.currentTimeMillis();
   			colDetailsResult= callStatement.executeQuery();
   			long endTime = System.currentTimeMillis();
   			if(logger.isInfoEnabled())
            {
   				logger.info("Time taken to execute the query "+ callStatement.toString()+" is "+(endTime-startTime)/1000 + " seconds");
            }
   			String ownNameResult;
   			String tabNameResult;
   			boolean empty = true;
   			while(colDetailsResult.next())
   			{
   				empty = false;
   				ownNameResult 	= colDetailsResult.getString("TABLE_SCHEMA");
   				tabNameResult	= colDetailsResult.getString("TABLE_NAME");
   				String key 		= ownNameResult + "." + tabNameResult;
   				MSSqlTable table = tableList.get(key);
   				if (table != null) {
	   				ArrayList<MSSqlColumn> columnList = table.getColumns();
	   				MSSqlColumn column =getNewMSSqlColumn();
	   				column.setName(colDetailsResult.getString("COLUMN_NAME"));
	   				// Zero-based list position. ORDINAL_POSITION keeps the numbers of dropped
	   				// columns, so ORDINAL_POSITION - 1 could reach past the column count.
	   				column.setIndex(columnList.size());
	   				column.setDataTypeName(colDetailsResult.getString("DATA_TYPE"));
	   				column.setInternalColumnType(column.getDataTypeName(), returnNumericAs);
	   				// getString is checked first because getInt returns 0 for SQL NULL. A NULL
	   				// length, precision or scale leaves the column's default untouched.
	   				if(colDetailsResult.getString("CHARACTER_MAXIMUM_LENGTH")!=null)
	   				{
	   					column.setDataLength(colDetailsResult.getInt("CHARACTER_MAXIMUM_LENGTH"));
	   				}
	   				if(colDetailsResult.getString("NUMERIC_PRECISION")!=null)
	   				{
	   					column.setPrecision(colDetailsResult.getInt("NUMERIC_PRECISION"));
	   				}

	                if(colDetailsResult.getString("NUMERIC_SCALE")!=null) {
	                        column.setScale(colDetailsResult.getInt("NUMERIC_SCALE"));
	                }
	   				// Nullability is stored as "Y" or "N"; preapareMetadataRecord compares against
	   				// "Y".
	   				if(colDetailsResult.getString("IS_NULLABLE").equalsIgnoreCase("YES"))
	   					column.setNullable("Y");
	   				else 
	   					column.setNullable("N");
	   				column.setKey(false);
	   				column.setExcluded(false);
	   				columnList.add(column);
   				}
   			}
   			if(colDetailsResult != null)
   	   			colDetailsResult.close();
   	   		if(callStatement != null)	
   	   			callStatement.close();
   			// Rows for tables not in tableList still clear empty, so this fires only when the
   			// query returned no rows at all.
   			if(empty)
   			{
   				String errorString = "Could not get Column MetaData from Database for tables specified. " 
   									+tableIdf.getSecondPart() +"."+tableIdf.getThirdPart();
				MSSqlException mssqlException = new MSSqlExternalException(com.alrivo.source.errorHandling.Error.COLUMNS_DONT_EXIST_FOR_SPECIFIED_TABLES, errorString);

				logger.error(mssqlException.getMessage());
				String tableName = tableIdf.getSecondPart()+ "." +tableIdf.getThirdPart();
				throw new TableFailureException(tableName, mssqlException);
   			}
   		}
   		catch(SQLException e)
   		{
   			String errorString = String.format("Got Exception while fetching Column Metadata for Tables. ErrorCode :  %s ; SQLCode : %s ; SQL Message : %s ;", e.getErrorCode(), e.getSQLState(),e.getMessage());
   			MSSqlException mssqlException = new MSSqlExternalException(com.alrivo.source.errorHandling.Error.FAILED_SQL_EXECUTION, errorString);

   			logger.error(mssqlException.getMessage());
   			String tableName = tableIdf.getSecondPart() + "." + tableIdf.getThirdPart();
   			throw new TableFailureException(tableName, mssqlException);
   		}
   		finally
   		{
   			try
   			{
   				if(colDetailsResult != null)
   					colDetailsResult.close();
   				if(callStatement != null)	
   					callStatement.close();		
   			}
   			catch (SQLException sqlException) {

   			}
   		}
   	}

	private void fillIncludeExcludeKeyCols(TableIdentifier tableIdf, ISession session) throws TransactionManagerException, TableFailureException {
			String	[]	excludeColslist = null;
			String	[]	includeColslist = null;
			List<String> keyColslist = null;
			boolean hasPk = false;
			
			String	ownerName = new NormalIdentifier(tableIdf.getSecondPart()).getName();
			String  tabName =  new NormalIdentifier(tableIdf.getThirdPart()).getName();
			
			//add the excluded/included columns
			String tab = new NormalIdentifier(tableIdf).getPlainName();
			excludeColslist = session.getExcludedColumns(tab);
			String key = ownerName + "." + tabName;
			MSSqlTable table = tableList.get(key);
			
			// Nothing is marked when the normalised "owner.table" does not match a key stored by
			// fillTableMetadataForTable.
			if(table != null){
				// An exclude list takes precedence; the include list is consulted only when the
				// table has no exclude list. Names that match no column are ignored.
				if(excludeColslist != null) {
					table.setIncludeExcludeColumns(true);
					for(int j = 1;j<excludeColslist.length+1; j++)
					{
						String columnName = new NormalIdentifier(excludeColslist[j-1]).getName();
						if(logger.isInfoEnabled())
						{
							logger.info("Excluded column  : " + columnName);
						}
						ArrayList<MSSqlColumn> colList = table.getColumns();
						for(int k = 0; k < colList.size(); k++)
						{
							if(columnName.compareToIgnoreCase(colList.get(k).getName()) == 0)
							{
								colList.get(k).setExcluded(true);
								if(logger.isInfoEnabled())
								{
									logger.info("Excluded column index : " + k);
								}
								break;
							}
						}
					}			
				}
				else{
					//included column
					includeColslist = session.getColumns(tab);
					if(includeColslist != null) {
						table.setIncludeExcludeColumns(true);
						//set all excluded and mark included columns as bit set
						ArrayList<MSSqlColumn> colLists = table.getColumns();
						// Inclusion works by excluding every column first, then clearing the flag
						// on each listed column.
						for(int k = 0; k < colLists.size(); k++)
						{
							colLists.get(k).setExcluded(true);
						}
						for(int j = 1;j<includeColslist.length+1; j++)
						{
							String columnName = new NormalIdentifier(includeColslist[j-1]).getName();
							if(logger.isInfoEnabled())
							{
								logger.info("Included column  : " + columnName);
							}
							ArrayList<MSSqlColumn> colList = table.getColumns();
							for(int k = 0; k < colList.size(); k++)
							{
								if(columnName.compareToIgnoreCase(colList.get(k).getName()) == 0)
								{
									colList.get(k).setExcluded(false);
									if(logger.isInfoEnabled())
									{
										logger.info("Included column index : " + k);
									}
									break;
								}
							}
						}
					}
				}			
							
			//mark key column
				keyColslist = session.getKeyColumns(tab);
				// Unlike include and exclude names, key column names are matched as given, and an
				// unmatched one is fatal. Matching is case-insensitive and stops at the first hit.
				if(keyColslist != null) {
					table.setHaskeyCols(true);
					for(int j = 1;j<keyColslist.size()+1; j++)
					{
						boolean keyColMatched = false;
						String columnName = keyColslist.get(j-1);
						if(logger.isInfoEnabled())
						{
							logger.info("KeyColumn column  : " + columnName);
						}
						ArrayList<MSSqlColumn> colList = table.getColumns();
						for(int k = 0; k < colList.size(); k++)
						{
							if(columnName.compareToIgnoreCase(colList.get(k).getName()) == 0)
							{
								colList.get(k).setKey(true);
								if(logger.isInfoEnabled())
								{
									logger.info("KeyColumn column index : " + k);
								}
								keyColMatched = true;
								break;
							}
						}
						
						if(!keyColMatched) {
							String errorMsg = "User specified key column not found for this table : " +
									table.getName();
							MSSqlException mssqlException = new MSSqlExternalException(com.alrivo.source.errorHandling.Error.KEYCOLUMN_NOT_FOUND,
								errorMsg);

							logger.error(mssqlException.getMessage());
							String tableName = key;
							throw new TableFailureException(tableName, mssqlException);
						}
					}			
				}			
			}
	}
   	
   	/*******************************************************************************
   	* Name       : fillPK                                                          *
   	* Description: Retrieve the primary key information for tables.Only if the    *
   	* 				keycolumn has not been already specified			          *
   	* Parameters: table object from which column and table name can be retrieved  *
   	* Return	: None										                      *
   	********************************************************************************/
   	private void fillPK(MSSqlTable table) throws TransactionManagerException, TableFailureException
	{
		CallableStatement callStatementPk = null;
		ResultSet   colDetailsResultPk	= null;
		IdentifierMetadata metadata = MetadataBuilder.build("sqlserver");
		try
		{
			callStatementPk = mssqlConnection.getConnection().prepareCall(SQL.PRIMARY_KEY_SELECT);
			
			callStatementPk.setString(1, databaseName);
				
			callStatementPk.setString(2, new MetaIdentifier(table.getName(), metadata).getName());		
			callStatementPk.setString(3, new MetaIdentifier(table.getOwner(), metadata).getName());
			if(logger.isInfoEnabled())
			{
				logger.info("Table  : " +table.getOwner()+"."+table.getName());
			}
			long startTime = System.currentTimeMillis();
			colDetailsResultPk= callStatementPk.executeQuery();
			long endTime = System.currentTimeMillis();
			if(logger.isInfoEnabled())
         {
				logger.info("Time taken to execute the query "+ callStatementPk.toString()+" is "+(endTime-startTime)/1000 + " seconds");
         }
					
			while(colDetailsResultPk.next())
			{				
				// Any returned primary key row marks the table as keyed, even if its column name
				// matches no stored column.
				table.setHaskeyCols(true); 	// we do have key columns
				String columnName = colDetailsResultPk.getString("COLUMN_NAME");
				if(logger.isInfoEnabled())
				{
					logger.info("PrimaryKey column  : " + columnName);
				}
				ArrayList<MSSqlColumn> colList = table.getColumns();
				for(int k = 0; k < colList.size(); k++)
				{
					if(columnName.compareToIgnoreCase(colList.get(k).getName()) == 0)
					{
						colList.get(k).setKey(true);
						if(logger.isInfoEnabled())
						{
							logger.info("Key Column at index : " + k);
						}
						break;
					}
				}
			}
			if(colDetailsResultPk != null)
				colDetailsResultPk.close();
			if(callStatementPk != null)	
				callStatementPk.close();
		} catch (SQLException e)
		{
			String errorString = String.format("Got Exception while trying to Fetch Primary Key information for Tables ErrorCode :  %s ; SQLCode : %s ; SQL Message : %s ;", e.getErrorCode(), e.getSQLState(),e.getMessage());
			MSSqlException mssqlException = new MSSqlExternalException(com.alrivo.source.errorHandling.Error.FAILED_SQL_EXECUTION, errorString);

			logger.error(mssqlException.getMessage());
			String tableName = table.getOwner() + "." + table.getName();
			throw new TableFailureException(tableName, mssqlException);
		}
		finally
		{
			try
			{
				if(colDetailsResultPk != null)
					colDetailsResultPk.close();
				if(callStatementPk != null)	
					callStatementPk.close();
				
			}
			catch (SQLException e) {

			}
		}
	} 
   	
	/**
	 * Key positions are packed at the front and the rest stay -1. With four columns and keys at
	 * positions 1 and 3 the array is [1, 3, -1, -1]; with no key columns every position is listed,
	 * giving [0, 1, 2, 3].
	 */
	private void		setKeyColumnIndex(MSSqlTable tbl)
   	{
   		int size = tbl.getColumns().size(),itr;
   		int indexArray[] = new int[size];
   		for(itr=0;itr<size;itr++)
   			indexArray[itr] = -1;
   		MSSqlColumn col ;
   		int indexItr = 0;
   		for(itr =0 ;itr<size;itr++)
   		{
   			col= tbl.getColumns().get(itr);
   			if(tbl.getHaskeyCols()) //Has user specified or primary key columns
   			{
   				if (col.isKey())
   				{
   					indexArray[indexItr++] = itr;
   				}
   			}
   			else	//Does not have user or pk specified key columns.Hence use all columns as keys
   			{
   				indexArray[indexItr++] = itr;
   			}
   		}
   		if(logger.isDebugEnabled())
   		{
   			logger.debug("Key Column Index array:");
   			for(itr=0;itr<size;itr++)
   				logger.debug("Key Column at index : " + indexArray[itr]);
   		}
   		tbl.setKeyColumnIndex(indexArray);
   	}
   	
   	public	HashMap<String, MSSqlTable>		getTableList()
   	{
   		return tableList;
   	}
   	
   	//Object id to table name mapping.
   	public	HashMap<String, String> getTableObjectList()
	{
		return tableObjectList;
	}
   	
   	/**
   	 * Shared cursor over tableList; each call advances it and returns the "owner.table" key, or
   	 * null once exhausted. Any full pass must call resetIterator first, and two interleaved walks
   	 * advance the same cursor.
   	 */
   	public  String	getTableName() throws MSSqlException, TransactionManagerException
   	{	
   		try
   		{
   			MSSqlTable table = tableIterator.next();
   			return table.getOwner() +"."+ table.getName();
   		}
   		catch(NoSuchElementException e)
   		{
   			return null;
   		}
   	}
   	
   	/**************************************************************
   	* Name       : preapareMetadataRecord                         *
   	* Description: Fills in the metadata record with the table    *
   	* 			   details for the table specified in metarecord_id *
   	*			   												  *
   	* Parameters: metarecord_id is the key into the table List.   *
   	*			  metaRecord : the input metadata record.		  *
   	*			  returns true if the table is found, otherwise  *
   	*				false.										  *
   	**************************************************************/
   	public boolean		preapareMetadataRecord(String metarecord_id, IMetadataRecord metaRecord) throws MSSqlException, TransactionManagerException
   	{
   		try
   		{
   			// Returns false for an unknown id and leaves metaRecord untouched.
   			MSSqlTable	table	= tableList.get(metarecord_id); 
   			if (table == null)
   				return false;
   	   		metaRecord.setVersion("1.0");
   	   		metaRecord.setDatabaseName(getDatabaseName());
   	   		metaRecord.setSchemaName(table.getOwner());
   	   		metaRecord.setTableName(table.getName());
   	   		
   	   		// The column count is recomputed from the list on every call.
   	   		table.setColumnCount(table.getColumns().size());
   	   		metaRecord.setColumnCount(table.getColumnCount());
   	   		ArrayList<MSSqlColumn> columnList = table.getColumns();
   	   		
   	   		// Each column is placed at its own index.
   	   		for(int i=0;i<columnList.size();i++)
   	   		{
   	   			MSSqlColumn column		= columnList.get(i);
					// Each column is placed at its own zero-based index, which is its list position.
					int index 				= column.getIndex();
					metaRecord.setColumnName(column.getName(),index);
					metaRecord.setColumnType(column.getInternalColumnType(),index);
					if(column.nullable.equalsIgnoreCase("Y"))
						metaRecord.setColumnIsNullable(index);
					metaRecord.setColumnPrecision(column.getPrecision(),index);
					metaRecord.setColumnScale(column.getScale(), index);
					metaRecord.setColumnSize(column.getDataLength(),index);
					if(column.isKey())
						metaRecord.setKeyColumn(index);
   	   		}
	   		return true;
   		}
   		catch(NoSuchElementException e)
   		{
   			return false;
   		}
   	}
}
