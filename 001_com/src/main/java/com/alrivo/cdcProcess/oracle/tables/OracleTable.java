/*
 * Holds per-table Oracle metadata for change processing: column-type flags, the names of BFILE
 * columns, a LOB column count, an optional container name and cached prefixes of insert, update
 * and delete statements. When a container is given, it is put in front of the fully qualified name
 * in both init and jsonToMeta. setStaticSql builds the three prefixes from the current column list
 * and caches each one with its length. setSqlRedoColumns maps redo column positions onto the
 * table's own column indexes, and the flag setters act independently of each other and of that
 * cache.
 */
package com.alrivo.cdcProcess.oracle.tables;

import com.taldadex.Identifier.StringParser;
import com.alrivo.cdcProcess.Table;
import com.alrivo.cdcProcess.specialColsMetadata;
import com.alrivo.source.lib.meta.Column;

import gudusoft.gsqlparser.TGSqlParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/******************************************************************************
 * 
 * OracleTable 
 * 
 * This class represents metadata for a correspoding oracle table
 * Each OracleTable inclused data for:
 * - columns in the table
 * - insert, update, delete statements (for log miner based processing) and their length
 * - table as container name (used in case of cdb and local databases)
 * - flags that indicate: 
 *   Table Has XML Columns
 *   Table Has Virtual Columns
 *   Table Has Geometry Columns
 *   Table has LOB Columns
 *   Table has BFILE Columns
 * 
 ******************************************************************************/

public class OracleTable extends Table  implements specialColsMetadata{

	/**
	 * Carries the three prefixes from getStatementLengthCache to setStaticSql so they are built
	 * together in one pass.
	 */
	class StaticParserStatement {
		public String insertStmt;
		public String updateStmt;
		public String deleteStmt;
	}

	HashSet<String> XMLTypeColumnSet = new HashSet();
	TGSqlParser sqlparser = null;
	/**
	 * Each length is the character count of the matching cached prefix; it is 0 until setStaticSql
	 * runs, and init resets it to 0.
	 */
	int logMnrInsertStmtLength = 0;
	int logMnrUpdateStmtLength = 0;
	int logMnrDeleteStmtLength = 0;
	String containerName = null;
	private boolean hasXMLColumns = false;
	private boolean hasVirtualColumns = false;
	private boolean hasGeometryColumns = false;
	private boolean hasLOBColumns = false;
	private boolean hasVarrayColumns = false;
	private boolean hasBFILEColumns = false;
	private HashSet<String> bfileColumnsSet = new HashSet<String>();
	private HashSet<String> xmlColumns = new HashSet<String>();
	
	/**
	 * Indexed by a table column's index; each entry is that column's position in the list passed
	 * to setSqlRedoColumns.
	 */
	private int sqlRedoColumnOrder[];
	protected String insertStaticSQL;
	protected String updateStaticSQL;
	protected String deleteStaticSQL;
	String currentDefSCN=null;
	
	int numberOfLobColumns;
	
	public OracleTable(String ownerName, String tabName) {
		super(ownerName, tabName);
	}
	
	
	/**
	 * Only this constructor sets the container and calls init; the two-argument constructor leaves
	 * containerName null.
	 */
	public OracleTable(String container, String owner, String table) {
		super(owner, table);
		this.containerName = container;
		init();
	}
	
	@Override
	public void init() {
		super.init();
		if (containerName != null) {
			this.fullyQualifedName = containerName + "." + this.fullyQualifedName;
		}
		numberOfLobColumns = 0;
		logMnrInsertStmtLength = 0;
		logMnrUpdateStmtLength = 0;
		logMnrDeleteStmtLength = 0;
	}

	public void jsonToMeta(String owner, String table, JSONObject tabMeta) throws JSONException {
		super.jsonToMeta(owner, table, tabMeta);
		if (containerName != null) {
			this.fullyQualifedName = containerName + "." + this.fullyQualifedName;
		}
		JSONArray jsonArr = tabMeta.getJSONArray("ColumnMetadata");

		for (int i = 0; i < jsonArr.length(); i++) {
			JSONObject metaCol = jsonArr.getJSONObject(i);
			// Counts every column whose type text contains LOB, so CLOB and BLOB each add one; the
			// count adds to its current value instead of starting again from zero.
			if(metaCol.getString("ColumnType").contains("LOB"))
				numberOfLobColumns++;
		}
	}
	
	public void setNumberOfLobColumns(int value) {
		numberOfLobColumns = value;
	}
	
	public int getNumberOfLobColumns() {
		return numberOfLobColumns;
	}
	
	public String getContainerName() {
		return containerName;
	}
	
	public TGSqlParser getSqlParser() {
		return this.sqlparser;
	}

	public String getCurrentDefSCN() {
		return this.currentDefSCN;
	}
	
	public void setCurrentDefSCN(String currentDefSCN) {
		this.currentDefSCN = currentDefSCN;
	}
	
	public String getLogMnrInsertStmt() {
		return insertStaticSQL;
	}
	
	public String getLogMnrUpdateStmt() {
		return updateStaticSQL;
	}
	
	public String getLogMnrDeleteStmt() {
		return deleteStaticSQL;
	}

	public int getLogMnrInsertStmtLength() {
		return logMnrInsertStmtLength;
	}
	
	public int getLogMnrUpdateStmtLength() {
		return logMnrUpdateStmtLength;
	}
	
	public int getLogMnrDeleteStmtLength() {
		return logMnrDeleteStmtLength;
	}

	public boolean hasXMLColumns(){
		return hasXMLColumns;
	}
	
	public boolean hasVirtualColumns(){
		return hasVirtualColumns;
	}
	
	public boolean hasGeometryColumns(){
		return hasGeometryColumns;
	}
	
	public boolean hasLOBColumns(){
		return hasLOBColumns;
	}
	
	public boolean hasBFILEColumns(){
		return hasBFILEColumns;
	}
	
	@Override
	public boolean isXMLColumn(String columnName){
		return xmlColumns.contains(columnName);
	}
	
	public boolean isBfileColumn(String columnName){
		return bfileColumnsSet.contains(columnName);
	}
	

	public boolean hasVarrayColumns(){
		return hasVarrayColumns;
	}	

    public void setTableHasXMLColumns(boolean flag){
    	this.hasXMLColumns = flag;
    }

    public void setTableHasGeometryColumns(boolean flag){
    	this.hasGeometryColumns = flag;
    }
	
    /**
     * The column name is added to the set whatever the flag is, and isBfileColumn checks only that
     * set.
     */
    public void setTableHasBFILEColumns(boolean flag, String colName){
    	this.hasBFILEColumns = flag;
    	bfileColumnsSet.add(colName);
    }
	
    public void setTableHasVirtualColumns(boolean flag){
    	this.hasVirtualColumns = flag;
    }
	
    public void setTableHasLOBColumns(boolean flag){
    	this.hasLOBColumns = flag;
    }
	
    public void setTableHasVarrayColumns(boolean flag){
    	this.hasVarrayColumns = flag;
    }   

	/**
	 * Call this after the column list is loaded, because the insert prefix lists only the columns
	 * present at the time of the call.
	 */
	public void setStaticSql() {
		StaticParserStatement staticStmt = getStatementLengthCache();
		
		this.insertStaticSQL = staticStmt.insertStmt;
		logMnrInsertStmtLength = staticStmt.insertStmt.length();
		
		this.updateStaticSQL = staticStmt.updateStmt;
		logMnrUpdateStmtLength = staticStmt.updateStmt.length();

		this.deleteStaticSQL = staticStmt.deleteStmt;
		logMnrDeleteStmtLength = staticStmt.deleteStmt.length();
	}

	private StaticParserStatement getStatementLengthCache() {
		StaticParserStatement staticStmt = new StaticParserStatement();
		staticStmt.insertStmt = this.getStatement("INSERT");
		staticStmt.updateStmt = this.getStatement("UPDATE");
		staticStmt.deleteStmt = this.getStatement("DELETE");
		return staticStmt;
	}

	/**
	 * Builds only the fixed leading part of a statement, with owner and table name in double
	 * quotes. For example, owner HR, table EMP and columns ID and "Name" give insert into
	 * "HR"."EMP"("ID","Name") values ( or update "HR"."EMP" set. Any operation other than INSERT
	 * or UPDATE, compared ignoring case, gives the delete prefix.
	 */
	private String getStatement(final String operationName) {
		

		ArrayList<Column> colList = this.getColumns();

		int length = 0;
		String statement = "";
		if ("INSERT".equalsIgnoreCase(operationName)) {
			statement = "insert into " + '"' + this.getOwner() + '"' + '.' + '"' + this.getName() + '"';
			statement += '(';
			for (int itr = 0; itr < colList.size(); itr++) {
				if (itr != 0) {
					statement += ',';
				}
				// A name that already starts or ends with a double quote gets no extra quote on
				// that side, so quoted names are not quoted twice.
				if(!colList.get(itr).getName().startsWith("\"")) {
					statement += '"';
				}
				statement += colList.get(itr).getName();
				if(!colList.get(itr).getName().endsWith("\"")) {
					statement += '"';
				}
			}
			statement += ") values (";
		} else if ("UPDATE".equalsIgnoreCase(operationName)) {
			statement = "update \"" + this.getOwner() + '"' + '.' + '"' + this.getName() + '"' + " set ";
		} else {
			statement = "delete from \"" + this.getOwner()	+ '"' + '.' + '"' + this.getName() + '"' + " where ";
		}

		return statement;
	}

	public void setSqlParser(TGSqlParser sqlParser) {
		this.sqlparser = sqlParser;
	}

	public int[] getSqlRedoColumns() {
		return this.sqlRedoColumnOrder;
	}

	/**
	 * First maps each redo name, after StringParser.removeEncloser, to its position; a repeated
	 * name keeps its last position. Then each table column stores, at its own index, the position
	 * of the redo column with the same name. For example, cleaned names B, A and table columns A
	 * at index 0 and B at index 1 give [1, 0].
	 */
	public void setSqlRedoColumns(String[] redoColumns) {
		int idx = 0;
		HashMap<String,Integer> sqlRedoColumns =  new HashMap<String, Integer>();
		for(String column : redoColumns){
			sqlRedoColumns.put(StringParser.removeEncloser(column), idx++);
		}
		this.sqlRedoColumnOrder = new int[redoColumns.length];
		ArrayList<Column> tableMetaDataColumn = this.getColumns();
		for(Column col : tableMetaDataColumn){
			this.sqlRedoColumnOrder[col.getIndex()] = sqlRedoColumns.get(col.getName());
		}
	}
	

	
}
