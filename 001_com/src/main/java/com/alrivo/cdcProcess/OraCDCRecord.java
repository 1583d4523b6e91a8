/*
 * Adds identifier fields to a CDC record and builds dotted record IDs from them. getRecordId joins
 * operation code, record set ID and ssn, so 2, A and 7 give 2.A.7. getTxnIDAppendedRecordID puts
 * the TxnID metadata value in front, giving T1.2.A.7 for TxnID T1. A thread ID that was never set
 * reads as 1.
 */
package com.alrivo.cdcProcess;

import java.util.Map;

public class OraCDCRecord extends CDCRecord {
	public Integer operationCode;
	public String recordSetID;
	public String ssn;
	private String threadID;
	private Map<Integer, Integer> redoSequence = null;

	public void setThreadID(String threadID) {
		this.threadID = threadID;
	}

	public void setRedoSequence(Map<Integer, Integer> redoSequence) {
		this.redoSequence = redoSequence;
	}

	public String getThreadID() {
		return threadID == null? "1" : threadID;
	}

	public String getRecordId() {
		StringBuilder sb = new StringBuilder();
		sb.append(this.operationCode);
		sb.append(".");
		sb.append(this.recordSetID);
		sb.append(".");
		sb.append(this.ssn);
		return sb.toString();

	}

	public String getTxnIDAppendedRecordID() {
		// The TxnID entry must be a String or absent; if it is absent, the text null is appended.
		String txnID = (String) metadata.get("TxnID");
		StringBuilder recordID = new StringBuilder();
		recordID.append(txnID);
		recordID.append(".");
		recordID.append(getRecordId());
		return recordID.toString();
	}

	public Map<Integer, Integer> getRedoSequence() {
		return redoSequence;
	}
}
