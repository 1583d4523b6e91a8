package com.alrivo.source.lib.directory;

import com.alrivo.source.lib.exc.GGFileSequenceException;

/**
 * Stores the trail file name and the numberic part
 ***/
class FileWithNumericPart {
	private String fileName;
	private long numericPart;
	

	public FileWithNumericPart(String fileName) {
		this.fileName = fileName;
		// Computed once, so a name without digits fails at construction.
		this.numericPart = getNumericPart(fileName);
	}

	public String getFileName() {
		return fileName;
	}

	public long getNumericPart() {
		return numericPart;
	}

	/**
	 * Extracts the numeric part of the file name, which is the first run of
	 * digits in the name.
	 */
	private long getNumericPart(String fileName) {
		int start = 0;
		int index = 0;
		// Examples: "aa000123" gives 123, and "ab12cd34" gives 12.
		for (index = 0; index < fileName.length(); index++) {
			if (Character.isDigit(fileName.charAt(index))) {
				break;
			}
		}
		start = index;
		for (; index < fileName.length(); index++) {
			if (!Character.isDigit(fileName.charAt(index))) {
				break;
			}
		}

		// No digits leaves an empty substring, and a run beyond long range overflows. Both end up
		// as a RuntimeException wrapping GGFileSequenceException.
		try {
			return Long.parseLong(fileName.substring(start, index));
		} catch (Throwable e) {
			throw new RuntimeException(
					new GGFileSequenceException("Trying to retrieve the numeric part from {" + fileName
							+ "} which might not be a valid trail file",
							e));

		}

	}
	
}
