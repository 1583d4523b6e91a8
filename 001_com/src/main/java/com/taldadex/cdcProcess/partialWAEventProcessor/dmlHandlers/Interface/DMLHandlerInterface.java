/*
 * Callbacks a DML handler uses to fill an event's after-image data from a result set and, for
 * updates, its before-image data.
 */
package com.taldadex.cdcProcess.partialWAEventProcessor.dmlHandlers.Interface;

import com.alrivo.proc.events.WAEvent;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface DMLHandlerInterface {
	   public WAEvent fillAfterDataArray(WAEvent event,String tableName,ResultSet rs) throws SQLException;
	   public WAEvent fillBeforeDataArray(WAEvent event,ResultSet rs) throws SQLException;
	   
}
