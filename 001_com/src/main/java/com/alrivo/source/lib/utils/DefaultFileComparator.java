/*
 * Orders File objects by creation time, ascending, reading attributes afresh on every comparison;
 * both arguments must be File instances.
 */
package com.alrivo.source.lib.utils;

import com.alrivo.common.exc.AdapterException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Comparator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DefaultFileComparator implements Comparator<Object> {

	private Logger logger;
	{
		logger = LogManager.getLogger(DefaultFileComparator.class);
	}

	@Override
	public int compare(Object file1, Object file2) {
		Object f1 = file1;
		Object f2 = file2;
		// Long.compare avoids the overflow that subtracting two millisecond times could cause;
		// unreadable files count as time 0.
		int diff = Long.compare(getFileCreationTime(f1), getFileCreationTime(f2));
		return diff;
	}

	public long getFileCreationTime(Object file) {
		long creationTime = 0;
		Path path = ((File) file).toPath();

		try {
			BasicFileAttributes attributes = Files.readAttributes(path,
					BasicFileAttributes.class);
			creationTime = attributes.creationTime().toMillis();
		} catch (IOException e) {
			// Read failures are only logged at debug level, so the file silently sorts as time 0.
			if (logger.isDebugEnabled())
				logger.debug("Couldn't compare file creation time");
		}
		return creationTime;
	}

	public String getFileName(Object file) throws AdapterException {
		return (((File) file).getName());
	}
}
