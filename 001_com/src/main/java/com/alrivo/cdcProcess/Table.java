/*
 * Holds a table's column list and constraint details, filled from a JSON description by
 * jsonToMeta, and derives key and excluded column positions from the columns. Both constructors
 * call init, which resets the fields and builds the owner.name string. jsonToMeta rebuilds that
 * string after setting owner and name, then appends one column per JSON entry. Key and excluded
 * index arrays are computed on first read and cached, so read them only once the columns are
 * final.
 */
package com.alrivo.cdcProcess;

import com.alrivo.source.cdc.common.DatabaseTable;
import com.alrivo.source.lib.constant.CDCConstant;
import com.alrivo.source.lib.meta.Column;
import com.alrivo.source.lib.meta.DatabaseColumn;
import com.alrivo.source.lib.meta.OracleColumn;
import com.alrivo.uuid.UUID;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Table extends DatabaseTable{
	
		ArrayList<Column> columns;
		String constraintName = null;
		String constraintType = null;
		String oldTblName = null;
		double ownerId = 0;
		double tableId = 0;
		protected String fullyQualifedName; 
		/**
		 * Cached result of getColumnOffset(true); stays null until first read or
		 * setKeyColumnIndex.
		 */
		int[] keyColumnIndex;
		int[] excludedColumnIndex;
		/**
		 * Key positions from keyColumnIndex without the -1 padding, filled on demand by
		 * getKeyColumnSet.
		 */
		HashSet<Integer> keyColumnIndexSet;
		UUID typeUUID;
		
		public Table(String ownerName, String tabName){
			super(ownerName,tabName);
			init();
		}
		
		public Table(String container, String owner, String table) {
			super(owner,table);
			init();
		}	
		
		/**
		 * The name joins whichever of owner and name are non-null with a dot: owner HR and name
		 * EMP give HR.EMP, and a null owner with name EMP gives EMP.
		 */
		public void init(){
			columns = new ArrayList<Column>(CDCConstant.WA_SIZE_COLUMNCOUNT);
			constraintName = null;
			constraintType = null;
			oldTblName = null;
			ownerId = 0;
			tableId = 0;
			StringBuilder fqn = new StringBuilder();
			String owner = getOwner();
			String name = getName();
			if (owner != null) {
				if (fqn.length() > 0)
					fqn.append(".");
				fqn.append(owner);
			}
			if (name != null) {
				if (fqn.length() > 0)
					fqn.append(".");
				fqn.append(name);
			}
			fullyQualifedName = fqn.toString();
			keyColumnIndexSet = new HashSet<>();
		}
		
		public ArrayList<Column> getColumns() {
			return columns;
		}

		public void setColumns(ArrayList<Column> columns) {
			this.columns = columns;
			// The superclass column count follows the new list's size; cached index arrays are not
			// recomputed.
			setColumnCount(this.columns.size());
		}
		
		public void setConstraintName(String constrName) {
			constraintName = constrName;
		}
		
		public String getConstraintName() {
			return constraintName;
		}
		
		public void setOldTblName(String oldName) {
			oldTblName = oldName;
		}
		
		public String getOldTblName() {
			return oldTblName;
		}
		
		
		public void setConstraintType(String constrType) {
			constraintType = constrType;
		}

		public String getConstraintType() {
			return constraintType;
		}
		
		public String getFullyQualifiedName() {
			return fullyQualifedName;
		}
		
		public OracleColumn getNewOracleColumn(){
			return new OracleColumn();
		}
		
		public void jsonToMeta(String owner, String table, JSONObject tabMeta) throws JSONException{
			
			super.setName(table);
			super.setOwner(owner);
			// Same rule as init: the dot appears only when both owner and name are present.
			fullyQualifedName = (getOwner() == null ? "" : getOwner()) + (getOwner() != null && getName() != null ? "." : "") + (getName() == null ? "" : getName());
			
			// Constraint fields are optional and a missing key is ignored. If ConstraintName
			// exists but ConstraintType does not, the name is set and the type keeps its old
			// value.
			try{
				setConstraintName(tabMeta.getString("ConstraintName"));
				setConstraintType(tabMeta.getString("ConstraintType"));
			}catch(JSONException ex){
				
			}
			
			try{
				setOldTblName(tabMeta.getString("OldTblName"));
			}catch(JSONException ex){
				
			}
			
			JSONObject metaCol;
			OracleColumn col;
			// ColumnMetadata is required; a missing array, or a missing or mistyped field in any
			// entry, ends in JSONException.
			JSONArray jsonArr = tabMeta.getJSONArray("ColumnMetadata");
			for(int i=0; i < jsonArr.length(); i++){
				// Columns are appended to the existing list, each indexed by its position i in the
				// JSON array.
				col = getNewOracleColumn();
				metaCol = jsonArr.getJSONObject(i);
				col.setName(metaCol.getString("ColumnName"));
				col.setDataTypeName(metaCol.getString("ColumnType"));
				col.setInternalColumnType(metaCol.getString("ColumnType"));
				col.setKey(metaCol.getBoolean("ColumnIsKey"));
				
				// The has-key flag is only switched on here, never cleared.
				if(col.isKey())
					setHaskeyCols(true);
				
				col.setNullable(metaCol.getString("ColumnIsNullable"));
				col.setPrecision(metaCol.getInt("ColumnPrecision"));
				col.setScale(metaCol.getInt("ColumnScale"));
				col.setDataLength(metaCol.getInt("ColumnLength"));
				col.setIndex(i);
				columns.add(col);
			}
			
		}
		
		/**
		 * The result always has one slot per column. Matching indexes fill it from the front and
		 * the rest stay -1. For example, four columns with keys at 1 and 3 give [1,3,-1,-1].
		 * Excluded key columns are left out. Every column must be a DatabaseColumn.
		 */
		private int[] getColumnOffset(boolean keyCol) {
			int size = columns.size();
			int[] indexArray = new int[size];
			for (int itr = 0; itr < size; itr++) {
				indexArray[itr] = -1;
			}

			Column tmpColumn;
			DatabaseColumn col;
			int indexItr = 0;
			for (int itr = 0; itr < size; itr++) {
				tmpColumn = columns.get(itr);
				col = (DatabaseColumn) tmpColumn;
				if (keyCol) {
					if (col.isKey() && !col.isExcluded()) {
						indexArray[indexItr++] = itr;
					}
				} else {
					// Excluded mode collects every excluded column, whether key or not.
					if (col.isExcluded()) {
						indexArray[indexItr++] = itr;
					}
				}
			}
			return indexArray;
		}

		/**
		 * Computed once; later column changes are not reflected.
		 */
		public int[] getExcludedColumnIndex() {
			if (excludedColumnIndex == null)
				excludedColumnIndex = getColumnOffset(false);
			return excludedColumnIndex;
		}
		
		public int[] getKeyColumnIndex() {
			if (keyColumnIndex == null)
				keyColumnIndex = getColumnOffset(true);
			return keyColumnIndex;
		}
		
		/**
		 * Has effect only while no key index is cached, so it cannot replace one already computed
		 * or set.
		 */
		public void setKeyColumnIndex(int[] keyColumnIndexInput) {
			if (keyColumnIndex == null)
				keyColumnIndex = keyColumnIndexInput;

		}
		
		
		/**
		 * Turns the padded array into a set, so [1,3,-1,-1] gives {1,3}. The set is reused once it
		 * is non-empty; a table with no key columns rebuilds an empty set on every call.
		 */
		public HashSet<Integer> getKeyColumnSet() {
			if (!keyColumnIndexSet.isEmpty())
				return keyColumnIndexSet;
			int keyCol[] = getKeyColumnIndex();
			for (int itr = 0; itr < keyCol.length; itr++) {
				if (keyCol[itr] != -1) {
					keyColumnIndexSet.add(keyCol[itr]);

				}
			}
			return keyColumnIndexSet;
		}

		public UUID typeUUID() {
			return typeUUID;
		}
		public void typeUUID(UUID id) {
			typeUUID=id;
		}

}
