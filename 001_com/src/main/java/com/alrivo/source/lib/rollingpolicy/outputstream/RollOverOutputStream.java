/*
 * Wraps an output stream from an OutputStreamBuilder, counting the events and bytes written to the
 * current file and merging each event's recovery position into a PathManager. When a flush count
 * or interval is configured, sync() flushes and fsyncs the stream, then acknowledges the flushed
 * events and merged position to the receipt callback. rollover() closes the current stream and
 * builds the next one, notifying registered observers before and after. writeEvent is the entry
 * point for formatted events: a DDL event triggers a rollover instead of a write, and the first
 * event records metadata for its target file.
 */
package com.alrivo.source.lib.rollingpolicy.outputstream;

import com.taldadex.io.dynamicdirectory.DynamicDirectoryOutputStreamGenerator;
import com.taldadex.io.file.persistence.util.FileMetadataPersistenceManager;
import com.taldadex.io.target.commons.Encrypter;
import com.taldadex.io.target.commons.exception.exceptions.FileIORuntimeException;
import com.alrivo.common.constants.Constant;
import com.alrivo.common.exc.AdapterException;
import com.alrivo.event.Event;
import com.alrivo.intf.Formatter;
import com.alrivo.proc.events.WAEvent;
import com.alrivo.recovery.ImmutableStemma;
import com.alrivo.recovery.PathManager;
import com.alrivo.runtime.components.ReceiptCallback;
import com.alrivo.runtime.fileMetaExtension.FileMetadataExtension;
import com.alrivo.source.lib.intf.OutputStreamProvider;
import com.alrivo.source.lib.intf.RollOverObserver;
import com.alrivo.source.lib.prop.Property;
import com.alrivo.source.lib.rollingpolicy.outputstream.flush.FlushTask;
import com.alrivo.source.lib.rollingpolicy.property.RollOverProperty;
import com.alrivo.source.lib.rollingpolicy.util.RollingPolicyUtil;
import com.alrivo.source.lib.rollingpolicy.util.RolloverFilenameFormat;
import com.alrivo.utils.writers.datavalidation.DataValidationHelper;

import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class RollOverOutputStream extends FilterOutputStream {
	protected Vector<RollOverObserver> observers;
	protected boolean changed = false;
	protected OutputStreamBuilder outputStreamBuilder;
	protected RolloverFilenameFormat filenameFormat;
	protected static final Logger logger = LogManager
			.getLogger(RollOverOutputStream.class);
	protected boolean isRollingOver = false;
	protected boolean isClosed = false;
	protected String directoryName = null;
	/**
	 * Counts write(byte[]) calls since the last rollover; starting at -1 when the data has a
	 * header means the header write brings it to 0.
	 */
	protected int eventCount = 0;
	protected PathManager mergedPosition = null;
	protected Formatter formatter = null;
	/**
	 * Number of writes between syncs; 0 after construction means count-based flushing is off.
	 */
	private int flushCount;
	private int flushCounter = 0;
	private Timer flushTimer;
	private FlushTask flushTask;
	private boolean flushIntervalEnabled = false;
	private boolean flushCountEnabled = false;
	private ReceiptCallback receiptCallback = null;
	/**
	 * Events already acknowledged in the current file, subtracted from eventCount to give
	 * observers the unacknowledged count.
	 */
	private int noOfEventsAcknowledged = 0;
	private long fileSizeInBytes = 0L;
	private Encrypter encrypter;
	private long flushInterval = 0L;
	private DataValidationHelper dataValidationHelper;
	protected long creationTime = 0L;
	private boolean rollOverOnDDL = true;
	private boolean rolledoverOnDDL;
	// this keeps track of the eventTimestamp of last event
	private long eventTimestamp = 0L;
	private boolean isFirstEvent = true;
	private boolean isDSVFormatter = false;
	private long totalEventsInCurrentFile = 0L;

	public RollOverOutputStream(OutputStreamBuilder outputStreamProvider,
			RolloverFilenameFormat filenameFormat, boolean dataHasHeader,
			String directoryName, Formatter formatter,
			Map<String, Object> adapterProperties) throws IOException {
		// The first stream is built before any field is assigned, so the builder sees only the
		// format and formatter passed in.
		super(outputStreamProvider.buildOutputStream(filenameFormat, formatter));
		this.outputStreamBuilder = outputStreamProvider;
		this.filenameFormat = filenameFormat;
		this.observers = new Vector<RollOverObserver>();
		this.mergedPosition = new PathManager();
		if (dataHasHeader) {
			this.eventCount = -1;
			this.flushCounter = -1;
		}
		this.directoryName = directoryName;
		this.formatter = formatter;
		creationTime = System.currentTimeMillis();
		Object flushPolicy = null;
		if (adapterProperties != null) {
			flushPolicy = adapterProperties.get("flushpolicy");
			if (adapterProperties.get("receiptcallback") != null) {
				this.receiptCallback = (ReceiptCallback) adapterProperties
						.get("receiptcallback");
			}
			if (adapterProperties.get("DataValidationHelper") != null) {
				dataValidationHelper = (DataValidationHelper) adapterProperties
						.get("DataValidationHelper");
			}
			if (adapterProperties.get("rolloveronddl") != null) {
				this.rollOverOnDDL = (Boolean) adapterProperties
						.get("rolloveronddl");
			}
			if (adapterProperties.get("formatterName") != null) {
				this.isDSVFormatter = ((String) adapterProperties
						.get("formatterName"))
						.equalsIgnoreCase("DSVFormatter");
			}
		}
		if (flushPolicy != null) {
			String flushPolicyString = (String) flushPolicy;
			Map<String, Object> flushProperties = RollingPolicyUtil
					.extractFlushProperties(flushPolicyString);
			Property flushProperty = new Property(flushProperties);
			try {
				if (flushProperty.getString("flushinterval", null) != null) {
					String intervalStr = flushProperty.getString(
							"flushinterval", "0s");
					// A bare number is taken as seconds, so "30" becomes "30s" before conversion
					// to milliseconds.
					if (intervalStr.chars().allMatch(Character::isDigit)) {
						intervalStr = intervalStr + "s";
						logger.warn("Interval configuration in FlushPolicy requires timeunit. If not specified \"seconds(s)\" will be considered as a default timeunit. Flush interval is set to "
								+ intervalStr);
					}
					this.flushInterval = RollOverProperty.getRotationIntervalInMilliSeconds(intervalStr);
				}
			} catch (AdapterException e) {
				throw new FileIORuntimeException(e);
			}
			// Negative settings are made positive, so -5000 becomes 5000; the same applies to
			// flushcount below.
			if (this.flushInterval < 0) {
				this.flushInterval = -this.flushInterval;
			}
			if (flushInterval != 0L) {
				this.flushIntervalEnabled = true;
			}
			this.flushCount = flushProperty.getInt("flushcount", 0);
			if (flushCount < 0) {
				flushCount = -flushCount;
			}
			if (flushCount != 0) {
				this.flushCountEnabled = true;
			}
		}

		if (flushIntervalEnabled) {// if flushInterval is specified
			initializeFlushTimer();
		}
		// An encrypter is kept only when it reports encryption enabled, so rollover() checks file
		// size only in that case.
		if (adapterProperties != null
				&& adapterProperties.containsKey("EncrypterInstance")
				&& adapterProperties.get("EncrypterInstance") != null
				&& ((Encrypter) adapterProperties
						.get("EncrypterInstance")).isEncryptionEnabled()) {
			this.encrypter = (Encrypter) adapterProperties
					.get("EncrypterInstance");
		}

	}

	@Override
	public void write(byte[] bytes) throws IOException {
		// The count rises even if the write below fails.
		eventCount++;
		try {
			out.write(bytes);
			fileSizeInBytes += bytes.length;
			// With flushing enabled, every write advances the flush counter.
			if (flushCountEnabled || flushIntervalEnabled) {
				flushDataToDisk();
			}

		} catch (IOException ex) {
			// The IOException is rethrown as FileIORuntimeException carrying the current file
			// name.
			throw new FileIORuntimeException("Failed to write/flush to file "
					+ filenameFormat.getCurrentFileName(), ex);
		}
	}

	private void flushDataToDisk() throws IOException {
		flushCounter++;
		// With flushcount 3, the third write since the last reset calls sync(). A sync failure is
		// only logged, and the counter keeps its value because only sync() resets it. With
		// interval-only flushing, flushCount is 0, so this matches only when a header write moves
		// the counter from -1 to 0.
		if (flushCount == flushCounter) {
			try {
				sync();
			} catch (Exception e) {
				logger.warn("Failure in flushing data to disk, will be re-attempted when flushpolicy expires next. "+e.getMessage());
			}
			if (flushIntervalEnabled) {
				// Restarts the interval countdown so the timer does not sync right after a
				// count-triggered sync.
				reScheduleFlushTimer();
			}
		}
	}

	public synchronized void sync() throws IOException {
		this.out.flush();
		// Only a FileOutputStream can be forced to the device; other streams are just flushed.
		if (out instanceof FileOutputStream) {
			((FileOutputStream) out).getFD().sync();
		}
		if (receiptCallback != null && flushCounter > 0) {
			// Acknowledges how many events were written since the last sync, with the highest
			// positions merged over them. A fresh PathManager then starts collecting positions for
			// the next batch.
			receiptCallback.ack(flushCounter, mergedPosition.toPosition());
			// reset all counters
			mergedPosition = new PathManager();
			noOfEventsAcknowledged = noOfEventsAcknowledged + flushCounter;
			resetFlushCounter();
			if (dataValidationHelper != null) {
				logger.debug("Flush for " + directoryName + " and "+ filenameFormat.getCurrentFileName() + " is called and acking both position and UUID");
				// With dynamic directories, acknowledgement is keyed by directory plus current
				// file name rather than by directory alone.
				if(dataValidationHelper.isDynamicDirectoryEnabled()){
					dataValidationHelper.acknowledgeEvents(directoryName+filenameFormat.getCurrentFileName());
				}
				else{
					dataValidationHelper.acknowledgeEvents(directoryName);
				}
			}
		} else if (receiptCallback == null && flushCounter > 0) {
			resetFlushCounter();
		}
	}

	public synchronized void write(byte[] bytes,
			ImmutableStemma currentPosition, Event event) throws IOException {
		if (currentPosition != null) {
			// The position is merged before the write, so the next sync's acknowledgement covers
			// this event.
			mergeCurrentPosition(currentPosition);
		}
		this.write(bytes);
	}

	public void writeMultipleEvents(byte[] bytes,
			ImmutableStemma currentPosition, List<Event> events)
			throws IOException {
		// no-op by default
	}

	protected void mergeCurrentPosition(ImmutableStemma currentPosition) {
		// keeping track of current position
		mergedPosition.mergeHigherPositions(currentPosition.toPosition());
	}

	public void registerObserver(RollOverObserver observer) {
		// Duplicate registrations are ignored, so each observer is called once per notification.
		if (!this.observers.contains(observer)) {
			this.observers.addElement(observer);
		}
	}

	public void notifyObserversBeforeRollover() throws IOException {
		Object[] localArray = null;
		synchronized (this) {
			// Each setChanged() allows one notification. The observer list is copied and the flag
			// cleared under the lock.
			if (!this.changed) {
				return;
			}
			localArray = this.observers.toArray();
			this.changed = false;
		}
		for (int i = 0; i < localArray.length; i++) {
			((RollOverObserver) localArray[i]).preRollover(this.directoryName,
					filenameFormat.getRollOverFilename());
		}
	}

	public void notifyObserversAfterRollover(String filename, String rollOverFilename) throws IOException {
		Object[] localArray = null;
		synchronized (this) {
			if (!this.changed) {
				return;
			}

			localArray = this.observers.toArray();
			this.changed = false;
		}
		// sending copy of merged path manager and eventCount across number of
		// observers
		PathManager tempMergedPosition = new PathManager(mergedPosition);
		for (int i = 0; i < localArray.length; i++) {
			((RollOverObserver) localArray[i]).postRollover(filename,
					directoryName, eventCount,
					tempMergedPosition.toPosition(), eventCount
							- noOfEventsAcknowledged, rollOverFilename);
		}
	}

	protected void notifyObserversOnInitialFileOpen(
			RolloverFilenameFormat filenameFormat) throws Exception {
		Object[] localArray = null;
		synchronized (this) {
			if (!this.changed) {
				return;
			}
			localArray = this.observers.toArray();
			this.changed = false;
		}
		for (int i = 0; i < localArray.length; i++) {
			((RollOverObserver) localArray[i]).notifyOnInitialOpen(filenameFormat);
		}
	}

	public synchronized void setChanged() {
		this.changed = true;
	}

	public synchronized void rollover() throws IOException {
		if (!this.isClosed) {
			// Guards against re-entry, for example an observer calling rollover() during a
			// notification.
			if (this.isRollingOver) {
				return;
			}
			this.isRollingOver = true;
			try {
				this.setChanged();
				this.notifyObserversBeforeRollover();
				try {
					this.out.flush();

					if (null != encrypter) {
						encrypter.checkFileSize(fileSizeInBytes);
					}
					// Flush and encrypter size check happen before close, so buffered bytes are
					// counted and written to the outgoing file.
					OutputStream tobeClosed = this.out;
					tobeClosed.close();

				} catch (Exception ex) {
					throw new FileIORuntimeException(ex);
				}
				// The names are read before the builder receives filenameFormat, so the
				// after-rollover notification names the file just closed.
				String lastRolledoverFile = filenameFormat.getCurrentFileName();
				String rollOverFilename = filenameFormat.getRollOverFilename();

				this.out = this.outputStreamBuilder.buildOutputStream(filenameFormat, formatter);

				logger.debug("Closing the file " + lastRolledoverFile
						+ ". Opening a new file "
						+ filenameFormat.getCurrentFileName());
				this.setChanged();
				this.notifyObserversAfterRollover(lastRolledoverFile, rollOverFilename);
			} finally {
				this.isRollingOver = false;
			}

			// Counters and positions are reset only when the rollover completes without an
			// exception; the flush timer is restarted from now.
			this.eventCount = 0;
			noOfEventsAcknowledged = 0;
			fileSizeInBytes = 0L;
			creationTime = System.currentTimeMillis();
			resetFlushCounter();
			if (flushIntervalEnabled) {
				reScheduleFlushTimer();
			}
			this.mergedPosition = new PathManager();
		}
	}

	public synchronized void close() throws IOException {

		try {
			// Setting isClosed first makes any later rollover() a no-op.
			this.isClosed = true;
			this.setChanged();
			this.notifyObserversBeforeRollover();
			try {
				this.out.flush();
			}
			finally {
				// The stream is closed even if the flush fails. The timer is stopped in the outer
				// finally either way.
				this.out.close();
			}
			String lastRolledoverFile = filenameFormat.getCurrentFileName();
			String rollOverFilename = filenameFormat.getRollOverFilename();
			this.setChanged();
			this.notifyObserversAfterRollover(lastRolledoverFile, rollOverFilename);
		} catch (IOException e) {
			throw e;
		} finally {
			this.isClosed = true;
			if (flushTimer != null) {
				stopFlushTimer();
			}
		}
	}

	public Formatter getFormatter() {
		return this.formatter;
	}

	private void initializeFlushTimer() {
		flushTimer = new Timer();
		flushTask = new FlushTask(this);
		// The first run comes one interval after scheduling, then every interval.
		flushTimer.schedule(flushTask, flushInterval, flushInterval);
	}

	private void reScheduleFlushTimer() {
		// Cancelling and purging drops the old task. Scheduling a new one restarts the countdown
		// from now.
		flushTask.cancel();
		flushTimer.purge();
		flushTask = new FlushTask(this);
		flushTimer.schedule(flushTask, flushInterval, flushInterval);
	}

	private void stopFlushTimer() {
		flushTimer.cancel();
		flushTimer = null;
	}

	public boolean isFlushingCountEnabled() {
		return flushCountEnabled;
	}

	public void resetFlushCounter() {
		flushCounter = 0;
	}

	public void setFormatter(Formatter formatter) {
		this.formatter = formatter;
	}

	/**
	 * Formatting and writing go through the outputStream argument cast to RollOverOutputStream,
	 * not necessarily this instance. Only the first-event handling and counters below update this
	 * instance's fields.
	 */
	public synchronized void writeEvent(Event event, String directoryName,
			OutputStream outputStream, String fileName,
			DynamicDirectoryOutputStreamGenerator dynamicDirectoryOutputStreamGenerator,
			long eventCounter, boolean writerClosed,
			ImmutableStemma currentPosition,
			FileMetadataPersistenceManager fileMetadataPersistenceManager)
			throws Exception {
		// A DDL event rolls the file over and returns without writing the event itself.
		if (rollOverOnDDL) {
			WAEvent waevent = (WAEvent) event;
			String operationType = (String) waevent.metadata
					.get("OperationType");
			String operationName = waevent.metadata
					.get("OperationName") == null ? "" : (String) waevent.metadata
					.get("OperationName");
			if (operationType != null && !operationType.isEmpty()) {
				if (operationType.equals(Constant.DDL_OPERATION)) {
					setRolledoverOnDDL(true);
					// For DSV output the event is formatted here, but the bytes are discarded.
					if (isDSVFormatter) {
						((RollOverOutputStream) outputStream).getFormatter()
								.format(event);
					}
					if (((RollOverOutputStream) outputStream).getFormatter() instanceof OutputStreamProvider) {
						// Schemas are regenerated for DDL operations other than drops, before the
						// rollover opens the next file.
						if (!operationName.toLowerCase().contains("drop")) {
							dynamicDirectoryOutputStreamGenerator.setSchemaPath(
																					((OutputStreamProvider) ((RollOverOutputStream) outputStream)
																							.getFormatter()).createSchema(event, directoryName),
																					directoryName);
						}
					}

					((RollOverOutputStream) outputStream).rollover();
					// The flag is true only while the rollover runs, so observers called during it
					// see isRolledoverOnDDL() as true.
					setRolledoverOnDDL(false);
					return;
				}
			}
		}
		eventTimestamp = event.getTimeStamp();
		if (isFirstEvent) {
			RolloverFilenameFormat filenameFormat = this.filenameFormat;
			// With dynamic directories, the cached format for directory plus file name is used to
			// find the metadata entry.
			if (dynamicDirectoryOutputStreamGenerator.enabled())
			{
				filenameFormat = dynamicDirectoryOutputStreamGenerator.getCachedFilenameFormat(directoryName+fileName);
			}
			FileMetadataExtension fileMetadataExtension = fileMetadataPersistenceManager.getFileMetadataExtension(directoryName+filenameFormat.getCurrentFileName());
			fileMetadataExtension.setFirstEventTimestamp(eventTimestamp);
			fileMetadataExtension.setStatus(FileMetadataExtension.Status.PROCESSING.toString());
			fileMetadataPersistenceManager.updateFileMetadataEntry(fileMetadataExtension);
			// Only the first event after setFirstEvent(true) updates the file metadata.
			setFirstEvent(false);
		}
		// Stores the caller's running counter as given; it is not derived from eventCount.
		totalEventsInCurrentFile = eventCounter;
		byte[] bytesToBeWritten = ((RollOverOutputStream) outputStream).getFormatter().format(event);
		write(bytesToBeWritten, event, outputStream, currentPosition, writerClosed);
	}

	private void write(byte[] bytesToBeWritten, Event event, OutputStream outputStream, ImmutableStemma currentPosition, boolean writerClosed) throws Exception {
		try {
			((RollOverOutputStream) outputStream).write(bytesToBeWritten, currentPosition, event);
		} catch (IOException e) {
			// if the writer is already closed, the failure is only logged instead of thrown
			if(!writerClosed){
				throw e;
			}
			logger.error("Failure in writing data to file. FileWriter is closed.");
			if(logger.isTraceEnabled()){
				logger.trace("No of bytes written in the file " + filenameFormat.getCurrentFileName() + " is "+bytesToBeWritten.length);
			}
		}
	}

	public boolean isRolledoverOnDDL() {
		// Reports true only while a DDL rollover is in progress and the formatter is an
		// OutputStreamProvider.
		return rolledoverOnDDL && getFormatter() instanceof OutputStreamProvider;
	}

	public void setRolledoverOnDDL(boolean rolledoverOnDDL) {
		this.rolledoverOnDDL = rolledoverOnDDL;
	}
	
	public long getEventTimestamp(){
		return eventTimestamp;
	}

	public long getTotalEventsInCurrentFile() {
		return totalEventsInCurrentFile;
	}

	public void setFirstEvent(boolean firstEvent) {
		isFirstEvent = firstEvent;
	}

	public int getEventCount() {
		return eventCount;
	}

	public long getCreationTime(){
		return creationTime;
	}

	/**
	 * Called once at construction and again on every rollover to open the next file.
	 */
	public static interface OutputStreamBuilder {
		public abstract OutputStream buildOutputStream(
				RolloverFilenameFormat rolloverFilenameFormat, Formatter formatter)
				throws IOException;
	}
}
