package com.alrivo.source.lib.directory;

import com.alrivo.common.exc.AdapterException;
import com.alrivo.source.lib.exc.GGFileSequenceException;
import com.alrivo.source.lib.utils.lookup.FileNumericPartComparator;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.PriorityBlockingQueue;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Directory class for trail files, ordered by the number contained in the
 * file name
 */
public class GGFileSequencer extends DefaultFileSequencer {

	private FileWithNumericPart prevFileWithNumericPart = null;
	private FileWithNumericPart nextFileWithNumericPart = null;
	private File nextFileToProcess = null;
	private Logger logger = LogManager.getLogger(GGFileSequencer.class);

	public GGFileSequencer(Map<String, Object> config) throws IOException, AdapterException {
		super(config);
		// Replaces the queue created by the base class, so files come out ordered by numeric part.
		fileList = new PriorityBlockingQueue<>(10, new FileNumericPartComparator());
	}

	@Override
	public void onFileModify(File file) {
		// A modified file is only logged, never queued again.
		logger.warn("File - { " + file.getName() + " } modified. Ignoring this modified file without adding to the list");
	}

	/**
	 * Checks for continuity in the sequence numbers. If not in sequence, puts the
	 * file back, sleeps for 10 seconds and then tries once more to fetch the next file.
	 * 
	 */
	@Override
	public File getNextFile(File consumedFile, long position) {
		// The loop runs at most twice. The first pass may put the file back and wait. The second
		// pass accepts any forward number.
		int waitAndRetryCount = 1;
		// In the first iteration, waitAndRetryCount will not be -ve if sequence number is not
														// in order, and in second iteration waitAndRetryCount will be -1
		while (waitAndRetryCount >= 0) {
			nextFileToProcess = super.getNextFile(consumedFile, position);
			// No file available: returns null and leaves the previous file unchanged.
			if (nextFileToProcess == null) {
				return nextFileToProcess;
			}
			String nextFileName = nextFileToProcess.getName();
			nextFileWithNumericPart = new FileWithNumericPart(nextFileName);
			long nextSeqNo = nextFileWithNumericPart.getNumericPart();
			if (prevFileWithNumericPart != null) {
				long prevSeqNo = prevFileWithNumericPart.getNumericPart();
				if(checkAndRetry(prevSeqNo, nextSeqNo, waitAndRetryCount)) {
					waitAndRetryCount--;
					continue;
				} else {
					waitAndRetryCount = -1;
					// After the retry, a forward gap is accepted and only a backward step fails.
					// With prev 5, file 8 is taken after the 10 s wait, while file 3 throws.
					if(prevSeqNo > nextSeqNo){
						throw new RuntimeException(
								new GGFileSequenceException("Cannot process trail file { " + nextFileName
										+ " } as it is not in sequential increasing order. Last processed trail file { "
										+ prevFileWithNumericPart.getFileName() + " }"));
					}
				}
			} else {
				waitAndRetryCount = -1;
			}
			// Reached only for an accepted file, because a retry continues before this line.
			this.prevFileWithNumericPart = new FileWithNumericPart(nextFileName);
	
		}
		return nextFileToProcess;
	}

	private boolean checkAndRetry(long prevSeqNo, long nextSeqNo, int retryCount) {


		// Only an equal or next number passes without waiting. With prev 5, both 5 and 6 pass.
		if (retryCount > 0 && (nextSeqNo - prevSeqNo == 1 || nextSeqNo == prevSeqNo)) {
			return false;
		} else if (retryCount > 0) {

			logger.warn("Sequence number of previously processed trail { " + prevSeqNo
					+ " }. Sequence number of retrieved trail file to process {" + nextSeqNo
					+ " }. Since the sequence numbers are not in order, will add " + nextFileToProcess.getName()
					+ " back to list and try again after " + 10 + " seconds ");
			// Since it is wrong sequence number, need to retry 'reading' the file again
			
			try {
				String fileName = this.getFilename(this.nextFileToProcess);
				// Puts the file back so it can be fetched again on the retry.
				this.addFileToMapAndList(fileName, this.nextFileToProcess);
				Thread.sleep(10000);
			} catch (IOException ioe) {
				// The file could not be put back, so it is kept for processing instead of retrying.
				logger.error("Unable to retrieve canonical pathname for the file " + nextFileToProcess.getName());
				return false;
			} catch (InterruptedException e) {
				// An interrupt during the wait aborts the fetch as a RuntimeException.
				throw new RuntimeException(e);
			}
			return true;

		}
		return false;
	}

	@Override
	public boolean position(String fileName) {
		// The first file after positioning is checked against this name. A name without digits
		// throws here.
		prevFileWithNumericPart = new FileWithNumericPart(fileName);

		return super.position(fileName);
	}

	public FileWithNumericPart getPreviousFileWithNumericPart() {
		return prevFileWithNumericPart;
	}

	public FileWithNumericPart getNextFileWithNumericPart() {
		return nextFileWithNumericPart;
	}

}
