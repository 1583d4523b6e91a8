/*
 * Holds a no-op change record in two forms: a protobuf builder filled by setTimestamp and setLSN,
 * and a built record that the getters read. Process copies the builder into the built record,
 * while toBytes serializes the builder itself inside a NOOP-typed record.
 */
package com.alrivo.source.cdc;

import com.alrivo.cdcProcess.CDCRecord;
import com.google.protobuf.ByteString;
import com.alrivo.source.cdc.gpb.GPBRecord;
import com.alrivo.source.lib.exc.TransactionManagerException;
import com.alrivo.source.lib.intf.INoopRecord;

import org.joda.time.DateTime;

public class CDCNoopRecord implements INoopRecord {

	/**
	 * Read side of the record; it stays null until Process or setGPBNoopRecord runs, and every
	 * getter below reads through it.
	 */
	GPBRecord._NoopRecord gpbNoopRecord = null;

	long timeStamp;
	String position;
	CDCRecord cdcRecord = null;
	GPBRecord._NoopRecord.Builder gpbNoopRecordBuilder = null;

	public CDCNoopRecord(CDCRecord cdcRecord) {
		this.cdcRecord = cdcRecord;
		this.gpbNoopRecordBuilder = GPBRecord._NoopRecord.newBuilder();
	}

	public CDCNoopRecord() {
		this.gpbNoopRecordBuilder = GPBRecord._NoopRecord.newBuilder();
		this.gpbNoopRecord = null;
	}

	public void setGPBNoopRecord(GPBRecord._NoopRecord gpbNoopRecord) {
		this.gpbNoopRecord = gpbNoopRecord;
	}

	public GPBRecord._NoopRecord getGPBNoopRecord() {
		return gpbNoopRecord;
	}

	public DateTime getTimeStamp() {
		timeStamp = getGPBNoopRecord().getTimestamp();
		// The stored long is taken as milliseconds since the epoch, in Joda's default time zone.
		return new DateTime(timeStamp);
	}

	public String getPosition() {
		// Decodes the position bytes as UTF-8; getPositionAsBytes returns them raw.
		position = getGPBNoopRecord().getPosition().toStringUtf8();
		return position;
	}

	public byte[] getPositionAsBytes() {
		return getGPBNoopRecord().getPosition().toByteArray();
	}

	public void dump() {
		System.out.println("Printing NoopRecord");
		System.out.println("<--------------------->");
		System.out.println("Timestamp value is : " + this.getTimeStamp().toString());
		System.out.println("Position value is : " + this.getPosition());
	}

	@Override
	public void setTimestamp(long timestamp) throws TransactionManagerException {
		gpbNoopRecordBuilder.setTimestamp(timestamp);
	}

	@Override
	public void setLSN(byte[] LSN) throws TransactionManagerException {
		// copyFrom copies the array, so later changes by the caller do not alter the record.
		ByteString posString = ByteString.copyFrom(LSN);
		gpbNoopRecordBuilder.setPosition(posString);
	}

	public void Process() {
		gpbNoopRecord = gpbNoopRecordBuilder.build();
	}

	public byte[] toBytes() {
		GPBRecord._Record.Builder gpbRecordBuilder = GPBRecord._Record.newBuilder();
		gpbRecordBuilder.setRecordtype(GPBRecord._Record.RecordType.NOOP);
		// Uses the builder's current fields, so values set after the last Process still appear in
		// the bytes.
		gpbRecordBuilder.setNooprecord(this.gpbNoopRecordBuilder);
		GPBRecord._Record gpbRecord = gpbRecordBuilder.build();
		return gpbRecord.toByteArray();
	}
	
	public void clear() {
		// Resets only the builder; a record already built by Process is kept.
		this.gpbNoopRecordBuilder.clear();
	}
}
