/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.runtime.fileMetaExtension;

import java.io.Serializable;

import com.alrivo.uuid.UUID;

/**
 * Lineage record of one file a component reads or writes: names, times, counts and status.
 */
public class FileMetadataExtension implements Serializable {
	private static final long serialVersionUID = 1L;

	public enum Status {
		CREATED, PROCESSING, COMPLETED
	}

	public enum ReasonForRollOver {
		NONE, ROLLOVER_EXPIRY, DDL, EOF
	}

	private long creationTimeStamp;
	private String directoryName;
	private String distributionID;
	private long externalFileCreationTime;
	private String fileName;
	private long firstEventTimestamp;
	private byte[] lastEventCheckPointValue;
	private long lastEventTimestamp;
	private long numberOfEvents;
	private String parentComponent;
	private UUID parentComponentUUID;
	private String reasonForRollOver;
	private long rollOverTimeStamp;
	private long sequenceNumber;
	private String status;
	private long wrapNumber;

	public void setCreationTimeStamp(long creationTimeStamp) {
		this.creationTimeStamp = creationTimeStamp;
	}

	public String getDirectoryName() {
		return directoryName;
	}

	public void setDirectoryName(String directoryName) {
		this.directoryName = directoryName;
	}

	public void setDistributionID(String distributionID) {
		this.distributionID = distributionID;
	}

	public void setExternalFileCreationTime(long externalFileCreationTime) {
		this.externalFileCreationTime = externalFileCreationTime;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setFirstEventTimestamp(long firstEventTimestamp) {
		this.firstEventTimestamp = firstEventTimestamp;
	}

	public void setLastEventCheckPointValue(byte[] lastEventCheckPointValue) {
		this.lastEventCheckPointValue = lastEventCheckPointValue;
	}

	public void setLastEventTimestamp(long lastEventTimestamp) {
		this.lastEventTimestamp = lastEventTimestamp;
	}

	public void setNumberOfEvents(long numberOfEvents) {
		this.numberOfEvents = numberOfEvents;
	}

	public void setParentComponent(String parentComponent) {
		this.parentComponent = parentComponent;
	}

	public void setParentComponentUUID(UUID parentComponentUUID) {
		this.parentComponentUUID = parentComponentUUID;
	}

	public void setReasonForRollOver(String reasonForRollOver) {
		this.reasonForRollOver = reasonForRollOver;
	}

	public void setRollOverTimeStamp(long rollOverTimeStamp) {
		this.rollOverTimeStamp = rollOverTimeStamp;
	}

	public void setSequenceNumber(long sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public long getWrapNumber() {
		return wrapNumber;
	}

	public void setWrapNumber(long wrapNumber) {
		this.wrapNumber = wrapNumber;
	}

	@Override
	public String toString() {
		return "FileMetadataExtension{" + directoryName + "/" + fileName + ", status=" + status + ", wrap=" + wrapNumber
				+ ", sequence=" + sequenceNumber + ", events=" + numberOfEvents + "}";
	}
}
