package com.alrivo.source.lib.intf;

import com.alrivo.recovery.Position;
import com.alrivo.source.lib.rollingpolicy.util.RolloverFilenameFormat;

import java.io.IOException;

/**
 * Told by a rolling output stream when its file is first opened and around each rollover.
 */
public interface RollOverObserver {
	void preRollover(String rolledOverFileDirectoryName, String rollOverFileName) throws IOException;

	/**
	 * mergedPosition covers the events of the closed file, noOfEventsToBeAcked those not yet
	 * acknowledged.
	 */
	void postRollover(String lastRolledOverFilename, String rolledOverFileDirectoryName, int noOfEvents,
			Position mergedPosition, int noOfEventsToBeAcked, String rollOverFileName) throws IOException;

	void notifyOnInitialOpen(RolloverFilenameFormat filenameFormat) throws Exception;
}
