/*
 * Rolls the output over whenever the "FileName" metadata of incoming DataBlockEvents changes, so
 * each source file maps to its own output file. On the first event, it replaces the filename
 * format with a new RolloverFilenameFormat(true) tied to that source name, builds a stream from it
 * and notifies observers of the initial open. Each event's position is merged after the write
 * rather than before it.
 */
package com.alrivo.source.lib.rollingpolicy.outputstream;

import com.alrivo.event.Event;
import com.alrivo.intf.Formatter;
import com.alrivo.proc.events.DataBlockEvent;
import com.alrivo.recovery.ImmutableStemma;
import com.alrivo.source.lib.rollingpolicy.util.RolloverFilenameFormat;

import java.io.IOException;
import java.util.Map;

public class SourceFilenameChangeRollOverOutputStream extends RollOverOutputStream {

	private String currentFileName = null;

	public SourceFilenameChangeRollOverOutputStream(
			OutputStreamBuilder outputStreamProvider,
			RolloverFilenameFormat filenameFormat, boolean dataHasHeader,
			String directoryName, Formatter formatter, Map<String,Object> adapterProperties) throws IOException {
		super(outputStreamProvider, filenameFormat, dataHasHeader, directoryName, formatter, adapterProperties);
	}

	public synchronized void write(byte[] bytes, ImmutableStemma currentPosition, Event event) throws IOException {
		// Every event must be a DataBlockEvent carrying a FileName; a different type fails the
		// cast.
		DataBlockEvent dataBlockEvent = (DataBlockEvent) event;
		String fileName = (String) dataBlockEvent.getMetadata().get("FileName");
		if (currentFileName != null) {
			if (!fileName.equals(currentFileName)) {
				currentFileName = fileName;
				// The new source name is set before rollover(), so the builder opens the next file
				// under it.
				filenameFormat.setSourceFilename(fileName);
				rollover();
			}
		} else {
			currentFileName = fileName;
			this.filenameFormat = new RolloverFilenameFormat(true);
			filenameFormat.setSourceFilename(currentFileName);
			this.out = this.outputStreamBuilder.buildOutputStream(filenameFormat, this.formatter);
			this.setChanged();
			try {
				this.notifyObserversOnInitialFileOpen(filenameFormat);
			} catch (Exception e) {
				throw new IOException(e);
			}
		}
		// The merge comes after any rollover, which resets mergedPosition, so this event's
		// position goes to the new file.
		write(bytes);
		// keeping track of current position
		if (currentPosition != null) {
			super.mergeCurrentPosition(currentPosition);
		}
	}
}
