/*
 * Shrinks DELETE and UPDATE records to their key columns: the after image for DELETE, the before
 * image for UPDATE. Records of other operations, and records of tables without key columns, come
 * back unchanged. The record is changed in place and the same object is returned, with debug
 * logging of both states.
 */
package com.alrivo.cdcProcess.layer.compressionlayer;

import com.alrivo.cdcProcess.CDCRecord;
import com.alrivo.cdcProcess.ColumnInfo;

import java.util.ArrayList;
import java.util.HashSet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Compressor {
	
	Logger logger = LogManager.getLogger(Compressor.class);

	public CDCRecord compress(CDCRecord record){
		
		// Operation names match regardless of case.
		if(record.operationName.equalsIgnoreCase("DELETE") || record.operationName.equalsIgnoreCase("UPDATE")){
			if(!record.tableRef.getHaskeyCols()){
				return record;
			}
			
			HashSet<Integer> keyColIndexSet = record.tableRef.getKeyColumnSet();
			
			if(logger.isDebugEnabled()){
				logger.debug("Record before compression: " + record.toStringDetails());
			}
			
			if(record.operationName.equalsIgnoreCase("DELETE")){
				record.afterColumnValues = getCompressedImage(record.afterColumnValues,keyColIndexSet);
			}else{
				record.beforeColumnValues = getCompressedImage(record.beforeColumnValues,keyColIndexSet);
			}			
			if(logger.isDebugEnabled()){
				logger.debug("Record after compression: " + record.toStringDetails());
			}
		 }
		return record;
	}
	
	/**
	 * Keeps, in their original order, the columns whose index is in the key set. With key set
	 * {1,3}, columns indexed 0, 1, 2 and 3 shrink to the columns indexed 1 and 3, and an image
	 * with no key columns becomes an empty array.
	 */
	private ColumnInfo[] getCompressedImage(ColumnInfo[] imageColumnArray, HashSet<Integer> keyColIndexSet){
		ArrayList<ColumnInfo> imageColList = new ArrayList<ColumnInfo>();
		for(int itr=0;itr<imageColumnArray.length;itr++){
			if(keyColIndexSet.contains(imageColumnArray[itr].index)){
				imageColList.add(imageColumnArray[itr]);
			}
		}
		ColumnInfo[] compressedImageColumns = new ColumnInfo[imageColList.size()];
		for(int itr =0;itr<compressedImageColumns.length;itr++){
			compressedImageColumns[itr] = imageColList.get(itr);
		}
		return compressedImageColumns;
	}
	
}
