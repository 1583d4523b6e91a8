package com.alrivo.source.lib.reader;

import com.alrivo.common.exc.AdapterException;
import com.alrivo.recovery.CheckpointDetail;
import com.alrivo.runtime.fileMetaExtension.FileMetadataExtension;
import com.alrivo.source.lib.directory.DefaultFileSequencer;
import com.alrivo.source.lib.prop.Property;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Reads the files of a directory that match a wildcard one after another, in the order of
 * DefaultFileSequencer (properties "directory" and "wildcard"), as one stream of blocks. A file
 * that grows while it is the last one is read on as it grows.
 *
 * With the system property "taldadex.cluster.trackFileLineageMetadata" set to true, a file
 * metadata entry is kept for each file read.
 */
public class FileReader extends ReaderBase {
	private static final Logger logger = LogManager.getLogger(FileReader.class);
	private static final int BLOCK_SIZE = 64 * 1024;

	private DefaultFileSequencer sequencer;
	private File currentFile;
	private InputStream inputStream;
	private long fileOffset = 0L;
	private FileMetadataSession fileMetadataSession;

	public FileReader(Property prop) throws AdapterException {
		super(prop);
	}

	@Override
	public void init() throws AdapterException {
		try {
			sequencer = new DefaultFileSequencer(property().getMap());
		} catch (IOException e) {
			throw new AdapterException(com.alrivo.common.errors.Error.GENERIC_IO_EXCEPTION, e);
		}
	}

	/**
	 * Takes the next file of the sequence. The current file stays open while it has grown; any
	 * other next file replaces it. Returns false when no file is available.
	 */
	@Override
	protected boolean openFile() throws AdapterException {
		File next = sequencer.getNextFile(currentFile, fileOffset);
		if (next == null)
			return false;
		if (next.equals(currentFile) && (inputStream != null || !createInputStream))
			return true;
		closeCurrentFile();
		currentFile = next;
		fileOffset = 0L;
		name(next.getName());
		if (createInputStream) {
			try {
				inputStream = new FileInputStream(next);
			} catch (IOException e) {
				throw new AdapterException(com.alrivo.common.errors.Error.GENERIC_IO_EXCEPTION, e);
			}
		}
		if (Boolean.parseBoolean(System.getProperty("taldadex.cluster.trackFileLineageMetadata", "false"))) {
			if (fileMetadataSession == null)
				fileMetadataSession = new FileMetadataSession(componentName, componentUUID, distributionID, property().getMap());
			fileMetadataSession.createOrUpdateFileMetadataEntry(next.getName(), next.getParent(), next.lastModified());
		}
		onOpen(next.getName());
		return true;
	}

	private void closeCurrentFile() {
		if (currentFile == null)
			return;
		try {
			if (inputStream != null)
				inputStream.close();
		} catch (IOException e) {
			logger.warn("Failed to close file " + currentFile + ": " + e.getMessage());
		}
		inputStream = null;
		if (fileMetadataSession != null)
			fileMetadataSession.updateFileMetadataEntry();
		onClose(currentFile.getName());
	}

	/**
	 * Up to 64 KB of the current file; at its end the next file is taken. Null when no data is
	 * available now.
	 */
	@Override
	public Object readBlock() throws AdapterException {
		try {
			for (int attempt = 0; attempt < 2; attempt++) {
				if (inputStream == null || attempt > 0) {
					File before = currentFile;
					long offsetBefore = fileOffset;
					if (!openFile() || inputStream == null)
						return null;
					// Neither a new file nor new data in the current one.
					if (currentFile.equals(before) && currentFile.length() <= offsetBefore)
						return null;
				}
				byte[] buffer = new byte[BLOCK_SIZE];
				int count = inputStream.read(buffer);
				if (count > 0) {
					fileOffset += count;
					return count == buffer.length ? buffer : Arrays.copyOf(buffer, count);
				}
			}
			return null;
		} catch (IOException e) {
			throw new AdapterException(com.alrivo.common.errors.Error.GENERIC_IO_EXCEPTION, e);
		}
	}

	/**
	 * True when the current file is read to its end and no other file is queued.
	 */
	@Override
	public boolean isEOFReached() throws AdapterException {
		return currentFile == null ? sequencer.isLastFile()
				: fileOffset >= currentFile.length() && sequencer.isLastFile();
	}

	@Override
	public InputStream getInputStream() throws AdapterException {
		return inputStream;
	}

	@Override
	public String absoluteFileName() {
		return currentFile == null ? null : currentFile.getAbsolutePath();
	}

	/**
	 * Skips the bytes the checkpoint has read (counted over all files, in reading order).
	 */
	@Override
	public void position(CheckpointDetail recoveryRecord, boolean isRecoveryMBean) throws AdapterException {
		if (recoveryRecord == null)
			return;
		long toSkip = recoveryRecord.getBytesRead();
		while (toSkip > 0) {
			Object block = readBlock();
			if (block == null)
				throw new AdapterException("Cannot position at byte " + recoveryRecord.getBytesRead()
						+ ": the files hold fewer bytes");
			byte[] bytes = (byte[]) block;
			if (bytes.length > toSkip) {
				// The rest of this block is read again from the file.
				try {
					inputStream.close();
					inputStream = new FileInputStream(currentFile);
					fileOffset = fileOffset - bytes.length + toSkip;
					inputStream.skip(fileOffset);
				} catch (IOException e) {
					throw new AdapterException(com.alrivo.common.errors.Error.GENERIC_IO_EXCEPTION, e);
				}
				toSkip = 0;
			} else {
				toSkip -= bytes.length;
			}
		}
	}

	@Override
	public Map<String, Object> getEventMetadata() {
		Map<String, Object> metadata = super.getEventMetadata();
		metadata.put("FileOffset", fileOffset);
		return metadata;
	}

	@Override
	public FileMetadataExtension getFileMetadataExtension() {
		return fileMetadataSession == null ? null : fileMetadataSession.getCurrentFileMetadata();
	}

	@Override
	public void close() throws IOException {
		closeCurrentFile();
		currentFile = null;
		if (sequencer != null)
			sequencer.stopThread();
	}
}
