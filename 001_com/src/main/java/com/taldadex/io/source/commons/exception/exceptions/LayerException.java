/*
 * Checked exception that wraps a failure together with the CDCRecord or WAEvent being processed,
 * and derives metadata and a table name from that record or event at construction. Both
 * constructors funnel into init, which sets every field once, and afterwards only getters are
 * public.
 */
package com.taldadex.io.source.commons.exception.exceptions;

import com.alrivo.cdcProcess.CDCRecord;
import com.alrivo.proc.events.WAEvent;

import java.util.Map;

public class LayerException extends Exception {

	private Exception exception;
	private String tableName;
	private CDCRecord record;
	private WAEvent event;
	/**
	 * Starts true and turns false only when the metadata holds a non-null "TableName".
	 */
	private boolean istableNameEmpty = true;
	private Map<String, Object> metadata;

	public LayerException(Exception exp, CDCRecord record) {
		// The wrapped exception becomes the cause and is also the object that getException
		// returns.
		super(exp);
		init(exp, record, null);
	}

	public LayerException(Exception exp,  WAEvent event) {
		super(exp);
		init(exp, null, event);
	}

	private void init(Exception exp, CDCRecord record, WAEvent event) {
		setException(exp);
		setCDCRecord(record);
		setWAEvent(event);
		// Metadata must be set before the table name, because processTableName reads it back
		// through getMetadata.
		setMetadata(processMetadata(record, event));
		setTableName(processTableName(getMetadata()));
	}
	
	private void setException(Exception exp) {
		exception = exp;
	}
	
	public Exception getException() {
		return exception;
	}

	private String processTableName(Map<String, Object> metadata) {
		String tableName = null;
		if (metadata != null) {
			// An absent key and a key mapped to null both leave tableName null and the flag true;
			// a non-String value is turned into text with toString.
			if (metadata.getOrDefault("TableName", null) != null) {
				tableName = metadata.get("TableName").toString();
				setIstableNameEmpty(false);
			}
		}
		return tableName;
	}
	
	private void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getTableName() {
		return tableName;
	}
	
	private void setCDCRecord(CDCRecord record) {
		this.record = record;
	}
	
	public CDCRecord getCDCRecord() {
		return record;
	}

	private void setIstableNameEmpty(boolean val) {
		istableNameEmpty = val;
	}

	public boolean istableNameEmpty() {
		return istableNameEmpty;
	}

	private void setWAEvent(WAEvent event) {
		this.event= event;
	}
	
	public WAEvent getWAEvent() {
		return event;
	}
	
	private Map<String, Object> processMetadata(CDCRecord record, WAEvent event) {
		Map<String, Object> metadata = null;
		
		// A record takes precedence over an event; when both are null, the metadata and the table
		// name stay null.
		if (record != null) {
			metadata = record.metadata;
		} else if (event != null){
			metadata = event.metadata;
		}
		return metadata;
	}
	
	private void setMetadata(Map<String, Object> metadata) {
		this.metadata = metadata;
	}
	
	public Map<String, Object> getMetadata() {
		return metadata;
	}
	
	
}
