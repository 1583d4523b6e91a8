package com.alrivo.source.lib.reader;

import com.alrivo.common.exc.AdapterException;
import com.alrivo.recovery.CheckpointDetail;
import com.alrivo.runtime.fileMetaExtension.FileMetadataExtension;
import com.alrivo.source.lib.prop.Property;
import com.alrivo.uuid.UUID;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * One reading strategy under a Reader: hands out the source data block by block. Strategies can
 * be stacked, each reading from the one it links to. The defaults here suit a strategy with no
 * files of its own.
 */
public abstract class ReaderBase {
	private final Property property;
	private String name;
	protected boolean createInputStream = true;
	protected String componentName;
	protected UUID componentUUID;
	protected String distributionID;
	private final Notifier notifier = new Notifier();

	public ReaderBase(Property prop) throws AdapterException {
		this.property = prop;
	}

	public void init() throws AdapterException {
	}

	/**
	 * The next block of data as a byte[], or null when nothing is available now.
	 */
	public abstract Object readBlock() throws AdapterException;

	public Property property() {
		return property;
	}

	/**
	 * Name of the source being read (file or archive entry), null before the first one.
	 */
	public String name() {
		return name;
	}

	public void name(String name) {
		this.name = name;
	}

	/**
	 * Tells the observers that the named source is opened: they get a DataPacket with data
	 * "open" and the name as id.
	 */
	public void onOpen(String name) {
		notifier.notify(new DataPacket("open", name));
	}

	/**
	 * Tells the observers that the named source is read to its end (DataPacket "close", name).
	 */
	public void onClose(String name) {
		notifier.notify(new DataPacket("close", name));
	}

	public void registerObserver(Observer observer) {
		notifier.addObserver(observer);
	}

	public String absoluteFileName() {
		return name;
	}

	public String fileName() {
		return name;
	}

	public boolean isEOFReached() throws AdapterException {
		return false;
	}

	protected boolean openFile() throws AdapterException {
		return false;
	}

	public InputStream getInputStream() throws AdapterException {
		return null;
	}

	/**
	 * Moves to the checkpoint. A null checkpoint leaves the strategy at its start.
	 */
	public void position(CheckpointDetail recoveryRecord, boolean isRecoveryMBean) throws AdapterException {
	}

	public void close() throws IOException {
	}

	public Map<String, Object> getEventMetadata() {
		Map<String, Object> metadata = new HashMap<>();
		metadata.put("FileName", fileName());
		return metadata;
	}

	public Map<String, String> getHDFSConfiguration() {
		return null;
	}

	public void setComponentName(String instanceName) {
		this.componentName = instanceName;
	}

	public void setComponentUUID(UUID componentUUID) {
		this.componentUUID = componentUUID;
	}

	public void setDistributionID(String distributedID) {
		this.distributionID = distributedID;
	}

	public FileMetadataExtension getFileMetadataExtension() {
		return null;
	}

	/**
	 * False when another component opens the input stream of each file itself.
	 */
	public void setCreateInputStream(boolean createInputStream) {
		this.createInputStream = createInputStream;
	}

	/**
	 * Milliseconds to back off when no data is available (property "eofdelay", default 100).
	 */
	public int eofdelay() {
		return property.getInt("eofdelay", 100);
	}

	private static class Notifier extends Observable {
		void notify(Object arg) {
			setChanged();
			notifyObservers(arg);
		}
	}
}
