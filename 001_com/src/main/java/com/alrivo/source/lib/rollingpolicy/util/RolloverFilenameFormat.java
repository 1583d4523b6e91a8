package com.alrivo.source.lib.rollingpolicy.util;

/**
 * Names the files of a rolling output. The configured name is the roll-over file name; each file
 * opened gets the next sequence number inserted before the extension, for example "out.csv" gives
 * "out.0.csv", "out.1.csv", ... With a file limit the sequence goes back to the start after that
 * many files, so the oldest names are reused. Without the default sequence every file takes the
 * configured name as it is.
 *
 * In source-filename mode each file is named after the source file set with setSourceFilename.
 */
public class RolloverFilenameFormat {
	private String filename;
	private int fileLimit = -1;
	private int sequenceStart = 0;
	private int incrementSequenceBy = 1;
	private boolean addDefaultSequence = true;
	private boolean sourceFilenameMode = false;

	private String currentFileName = null;
	private int currentSequenceNo;
	private int filesOpened = 0;

	public RolloverFilenameFormat(String filename, int fileLimit, int sequenceStart, int incrementSequenceBy,
			boolean addDefaultSequence) {
		this.filename = filename;
		this.fileLimit = fileLimit;
		this.sequenceStart = sequenceStart;
		this.incrementSequenceBy = incrementSequenceBy;
		this.addDefaultSequence = addDefaultSequence;
		this.currentSequenceNo = sequenceStart;
	}

	public RolloverFilenameFormat(boolean sourceFilenameMode) {
		this.sourceFilenameMode = sourceFilenameMode;
	}

	public void setSourceFilename(String sourceFilename) {
		this.filename = sourceFilename;
	}

	/**
	 * Moves to the next file and returns its name, which then is the current file name.
	 */
	public synchronized String getNextSequence() {
		if (sourceFilenameMode || !addDefaultSequence) {
			currentFileName = filename;
			return currentFileName;
		}
		if (filesOpened == 0 || (fileLimit > 0 && filesOpened % fileLimit == 0)) {
			currentSequenceNo = sequenceStart;
		} else {
			currentSequenceNo += incrementSequenceBy;
		}
		filesOpened++;
		currentFileName = nameWithSequence(filename, currentSequenceNo);
		return currentFileName;
	}

	/**
	 * Name of the file opened last, null before the first getNextSequence.
	 */
	public String getCurrentFileName() {
		return currentFileName;
	}

	public int getCurrentSequenceNo() {
		return currentSequenceNo;
	}

	/**
	 * The name the files roll over from: the configured name, or the source file name.
	 */
	public String getRollOverFilename() {
		return filename;
	}

	private static String nameWithSequence(String name, int sequence) {
		int dot = name.lastIndexOf('.');
		if (dot <= 0)
			return name + "." + sequence;
		return name.substring(0, dot) + "." + sequence + name.substring(dot);
	}
}
