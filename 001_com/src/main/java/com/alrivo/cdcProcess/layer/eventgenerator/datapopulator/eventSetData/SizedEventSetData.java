/*
 * Fills a WAEvent's after-image or before-image the same way EventSetData does, but also passes a
 * size to the event's setter. Sizeof computes that size from the column's metadata and the value.
 */
package com.alrivo.cdcProcess.layer.eventgenerator.datapopulator.eventSetData;

import com.taldadex.cdc.SizeOfProcessor.Sizeof;
import com.alrivo.cdcProcess.ColumnInfo;
import com.alrivo.proc.events.WAEvent;
import com.alrivo.source.lib.meta.Column;

import java.util.ArrayList;

public class SizedEventSetData implements EventSetDataIntf 
{
	/**
	 * A single Sizeof is created per instance and reused for every column it sizes.
	 */
	private Sizeof sizeofOperator = null;
	
	public SizedEventSetData() {
		sizeofOperator = new Sizeof();
	}

	@Override
	public void setAfterData(WAEvent event, ColumnInfo afterColumnInfo, ArrayList<Column> columnList) throws Exception
	{
		// columnList is indexed with the same index as the event slot, so it must hold column
		// metadata in event column order; an index past its end throws IndexOutOfBoundsException.
		long size = sizeofOperator.sizeof(columnList.get(afterColumnInfo.index), afterColumnInfo.value);
		event.setData(afterColumnInfo.index, afterColumnInfo.value, size);
	}

	@Override
	public void setBeforeData(WAEvent event, ColumnInfo beforeColumnInfo, ArrayList<Column> columnList) throws Exception
	{
		long size = sizeofOperator.sizeof(columnList.get(beforeColumnInfo.index), beforeColumnInfo.value);
		event.setBefore(beforeColumnInfo.index, beforeColumnInfo.value, size);
	}
}
