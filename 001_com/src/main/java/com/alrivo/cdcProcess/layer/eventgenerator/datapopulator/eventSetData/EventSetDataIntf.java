/*
 * Declares how one ColumnInfo, an index and a value, is written into a WAEvent's after-image or
 * before-image, with the table's Column list passed alongside.
 */
package com.alrivo.cdcProcess.layer.eventgenerator.datapopulator.eventSetData;

import com.alrivo.cdcProcess.ColumnInfo;
import com.alrivo.proc.events.WAEvent;
import com.alrivo.source.lib.meta.Column;

import java.util.ArrayList;

public interface EventSetDataIntf 
{
	void setAfterData(WAEvent event,ColumnInfo afterColumnInfo,ArrayList<Column> columnList) throws Exception;
	void setBeforeData(WAEvent event,ColumnInfo beforeColumnInfo,ArrayList<Column> columnList) throws Exception;
}
