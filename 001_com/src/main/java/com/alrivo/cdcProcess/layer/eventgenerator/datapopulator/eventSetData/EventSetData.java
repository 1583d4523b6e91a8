/*
 * Writes one column value into a WAEvent at the column's index, either into the after-image
 * through setData or into the before-image through setBefore.
 */
package com.alrivo.cdcProcess.layer.eventgenerator.datapopulator.eventSetData;

import com.alrivo.cdcProcess.ColumnInfo;
import com.alrivo.proc.events.WAEvent;
import com.alrivo.source.lib.meta.Column;

import java.util.ArrayList;

public class EventSetData implements EventSetDataIntf 
{

	@Override
	public void setAfterData(WAEvent event, ColumnInfo afterColumnInfo, ArrayList<Column> columnList) throws Exception {
		// The column list is not used here; the index in ColumnInfo alone picks the event slot.
		event.setData(afterColumnInfo.index, afterColumnInfo.value);
	}

	@Override
	public void setBeforeData(WAEvent event, ColumnInfo beforeColumnInfo, ArrayList<Column> columnList) throws Exception {
		event.setBefore(beforeColumnInfo.index, beforeColumnInfo.value);
	}

}
