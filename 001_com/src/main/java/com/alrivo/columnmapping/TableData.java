/*
 * Pairs one change event with its source and target tables and lazily builds per-row data from
 * them: value arrays in target-column order, filled by each target column's fetcher, and column
 * index patterns derived from the event's presence bitmaps. Each result is computed on first
 * request and cached for reuse.
 */
package com.alrivo.columnmapping;

import com.alrivo.columnmapping.BitPatternMap.BitPatternMap;
import com.alrivo.fetcher.Fetcher;
import com.alrivo.proc.events.WAEvent;
import com.alrivo.source.cdc.common.Table;
import com.alrivo.source.lib.meta.DatabaseColumn;

import java.util.HashMap;
import java.util.Map;

public class TableData
{
	WAEvent eventRef;
	Table srcTable;
	Table tgtTable;
	Object[] after;
	Object[] before;
	Integer[] afterIndex;
	Integer[] beforeIndex;
	
	public TableData(WAEvent event,Table src,Table tgt) {
		eventRef=event;
		srcTable=src;
		tgtTable=tgt;
	}
	
	public Integer[] getAfterIndex() {
		if(afterIndex==null) {
			// The after pattern reads the event's data presence bitmap with the flag true;
			// getBeforeIndex uses the before bitmap with false.
			afterIndex=BitPatternMap.getPattern(eventRef, eventRef.dataPresenceBitMap, srcTable, tgtTable,true);
		}
		return afterIndex;
	}
	
	public Integer[] getBeforeIndex() {
		if(beforeIndex==null) {
			beforeIndex=BitPatternMap.getPattern(eventRef, eventRef.beforePresenceBitMap, srcTable, tgtTable,false);
		}
		return beforeIndex;
	}
	
	public Object[] getAfterData() {
		if(after==null) {
			DatabaseColumn[] columns=tgtTable.getColumns();
			after=new Object[columns.length];
			for (int itr = 0; itr < after.length; itr++) {
				// Slot itr holds target column itr's value; with no columns the empty array is
				// still cached and never rebuilt.
				after[itr]=columns[itr].getFetcher().fetch(eventRef);
			}
		}
		return after;
	}
	
	public Object[] getBeforeData() {
		if(before==null) {
			DatabaseColumn[] columns=tgtTable.getColumns();
			before=new Object[columns.length];
			for (int itr = 0; itr < before.length; itr++) {
				// Differs from getAfterData only in passing true as fetch's second argument.
				before[itr]=columns[itr].getFetcher().fetch(eventRef,true);
			}
		}
		return before;
	}
	
	public String getTargetTableName() {
		return tgtTable.getFullyQualifiedName();
	}
	
	public String getSourceTableName() {
		return srcTable.getFullyQualifiedName();
	}
	
	public WAEvent getEventRef() {
		return eventRef;
	}
	
	public boolean isColumnMappingEnabled() {
		return tgtTable.isColumnMappingEnabled();
	}

	public Map<Integer, Fetcher> getFetcherMap() {
		Map<Integer,Fetcher> fetcherMap=new HashMap<Integer, Fetcher>();
		
		DatabaseColumn[] columns=tgtTable.getColumns();
		// Built anew on each call; keys are target column positions 0 to n-1.
		for (int i=0;i<columns.length;i++) {
			fetcherMap.put(new Integer(i), columns[i].getFetcher());
		}
		return fetcherMap;
	}
}
