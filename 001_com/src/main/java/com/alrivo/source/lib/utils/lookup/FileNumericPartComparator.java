/*
 * Orders files by the run of digits at the end of the name part before the first dot, compared as
 * long values. The name comes from the inherited getFileName, and any failure is logged and
 * rethrown as RuntimeException.
 */
package com.alrivo.source.lib.utils.lookup;

import com.alrivo.source.lib.utils.DefaultFileComparator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FileNumericPartComparator extends DefaultFileComparator {

	private Logger logger = LogManager.getLogger(FileNumericPartComparator.class);

	@Override
	public int compare(Object fileOne, Object fileTwo) {
		int diff = 0;
		try {
			long fileOneSequenceNumber = getSequenceNumber(getFileName(fileOne));

			long fileTwoSequenceNUmber = getSequenceNumber(getFileName(fileTwo));

			diff = Long.compare(fileOneSequenceNumber, fileTwoSequenceNUmber);
		} catch (Throwable e) {
			String errorMessage = "Error while trying to retrieve the numeric part from file name";
			logger.error(errorMessage, e);
			throw new RuntimeException(errorMessage, e);
		}
		return diff;
	}

	private long getSequenceNumber(String string) {

		// Example: "trail000123.dat" gives "trail000123"; the walk stops at 'l', leaving "000123",
		// which parses to 123, so "a1" and "a01" compare equal.
		String[] fileParts = string.split("\\.");
		// Walk back over the trailing digits of the name before the first dot
		int sequencePart = fileParts[0].length() - 1;
		while (sequencePart >= 0 && Character.isDigit(string.charAt(sequencePart))) {
			sequencePart--;
		}
		try {
			// With no trailing digits the substring is empty, parseLong fails, and the
			// RuntimeException names the file.
			return Long.parseLong(fileParts[0].substring(sequencePart + 1));
		} catch (NumberFormatException e) {
			throw new RuntimeException(
					"Trying to retrieve the numeric part from {" + string + "} which might not be a valid trail file",
					e);
		}
	}
}
