package com.alrivo.source.lib.directory;

import com.alrivo.common.exc.AdapterException;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public class GGFileSequencerStrict extends GGFileSequencer {

	public GGFileSequencerStrict(Map<String, Object> config) throws IOException, AdapterException {
        super(config);
	}
	
	/**
	 * Fetches the next file and fails if its sequence number skips ahead of the
	 * previously processed file.
	 * 
	 */
	@Override
	public File getNextFile(File consumedFile, long position) {
		
		// Takes a copy before the call, because super.getNextFile replaces the previous file with
		// the one it returns.
		FileWithNumericPart prevFileWithNumericPart;
		if(getPreviousFileWithNumericPart() != null) {
			prevFileWithNumericPart = new FileWithNumericPart(getPreviousFileWithNumericPart().getFileName());
		}else {
			prevFileWithNumericPart = null;
		}
		
		File nextFileToProcess = super.getNextFile(consumedFile, position);
		// The first file after start has nothing to compare with and is always accepted.
		if (nextFileToProcess == null || prevFileWithNumericPart == null) { // no file, or no previous file to compare with
			return nextFileToProcess;
		}
			
		// Holds the numeric part of the file that super just returned.
		FileWithNumericPart nextFileWithNumericPart = super.getNextFileWithNumericPart();

		
		long prevSeqNo = prevFileWithNumericPart.getNumericPart();
		long nextSeqNo = nextFileWithNumericPart.getNumericPart();

		// Example with prev 5: 5 or 6 pass, but 7 throws. This holds even after the parent has
		// accepted the forward gap on retry.
		if (nextSeqNo - prevSeqNo != 1 && nextSeqNo != prevSeqNo) { // the same sequence number is also accepted
			throw new RuntimeException(
					"Cannot process trail file { " + nextFileWithNumericPart.getFileName()
							+ " } as there is a skip in the sequence number. Last processed trail file { "
							+ prevFileWithNumericPart.getFileName() + " }");
		}
	

		return nextFileToProcess;
	}
	
	
}
