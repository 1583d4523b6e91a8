/*
 * Wraps another reader and hands almost every call on to it, so file naming, opening, end-of-file
 * checks, streams, recovery positioning, metadata and component identity all come from the linked
 * reader. The constructor refuses the positionByEOF option. It also keeps the linked reader twice:
 * once as a ReaderBase and once cast to FileReader. init() initialises the linked reader and then
 * turns off its input-stream creation. readBlock() yields nothing.
 */
package com.alrivo.source.lib.reader;

import com.alrivo.common.exc.AdapterException;
import com.alrivo.recovery.CheckpointDetail;
import com.alrivo.runtime.fileMetaExtension.FileMetadataExtension;
import com.alrivo.source.lib.prop.Property;
import com.alrivo.uuid.UUID;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ParquetFileReaderBase extends ReaderBase {

	private Logger logger = LogManager.getLogger(ParquetFileReaderBase.class);

	/**
	 * Holds the same object as linkedFileReader, cast in the constructor; construction throws
	 * ClassCastException if the linked reader is not a FileReader.
	 */
	FileReader fileReader;
	ReaderBase linkedFileReader;
	Property prop;

	public ParquetFileReaderBase(Property prop, ReaderBase linkedFileReader)
			throws AdapterException {

		super(prop);
		this.linkedFileReader = linkedFileReader;
		this.prop = prop;
		this.fileReader = (FileReader) this.linkedFileReader;
		// The option defaults to false when it is absent; if it is set to true, construction
		// throws, so no instance ever exists with end-of-file positioning enabled.
		if (prop.getBoolean("positionByEOF", false)) {
			throw new com.taldadex.io.source.commons.exception.exceptions.IllegalArgumentException(
					"Cannot position a Parquet file. positionByEOF is not supported with ParquetParser, Please disable it");
		}
	}

	
	@Override
	public void init() throws AdapterException {
		linkedFileReader.init();
		// Called only after the linked reader's init() has returned, so stream creation is
		// switched off on a reader that is already initialised.
		linkedFileReader.setCreateInputStream(false);
	}
	
	@Override
	public Object readBlock() throws AdapterException {
		// Always returns null, so callers get no data blocks through this reader.
		return null;
	}
	
	@Override
	public String absoluteFileName() {
		return linkedFileReader.absoluteFileName();
	}
	
	
	@Override
	public String fileName() {
		return linkedFileReader.fileName();
	}
	
	
	@Override
	public boolean isEOFReached() throws AdapterException {
		boolean eofReached = linkedFileReader.isEOFReached();
		return eofReached;
	}
	
	
	@Override
	protected boolean openFile() throws AdapterException {
		return linkedFileReader.openFile();
	}
	
	
	@Override
	public InputStream getInputStream()	throws AdapterException{
		return this.linkedFileReader.getInputStream();
	}
	
	
	@Override
	public void position(CheckpointDetail recoveryRecord, boolean isRecoveryMBean)
			throws AdapterException {
		// Recovery positioning is left entirely to the linked reader; both the checkpoint and the
		// MBean flag are passed on unchanged.
		linkedFileReader.position(recoveryRecord, isRecoveryMBean);
		linkedFileReader.absoluteFileName();
	}
	
	
	@Override
	public void close() throws IOException {
		linkedFileReader.close();
	}
	
	
	@Override
	public Map<String, Object> getEventMetadata() {
		return this.linkedFileReader.getEventMetadata();
	}
	
	
	@Override
	public Map<String, String> getHDFSConfiguration(){
		return linkedFileReader.getHDFSConfiguration();
	}
	
	
	@Override
	public void setComponentName(String instanceName){
		linkedFileReader.setComponentName(instanceName);
	}
	
	
	@Override
	public void setComponentUUID(UUID componentUUID){
		linkedFileReader.setComponentUUID(componentUUID);
	}
	
	
	@Override
	public void setDistributionID(String distributedID){
		linkedFileReader.setDistributionID(distributedID);
	}
	
	
	@Override
	public FileMetadataExtension getFileMetadataExtension(){
		return linkedFileReader.getFileMetadataExtension();
	}
}
