/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.recovery;

import java.io.Serializable;

/**
 * What a reader records for a checkpoint: its source position and the bytes read so far.
 */
public class CheckpointDetail implements Serializable {
	private static final long serialVersionUID = 1L;

	private final SourcePosition sourcePosition;
	private final long bytesRead;

	public CheckpointDetail(SourcePosition sourcePosition, long bytesRead) {
		this.sourcePosition = sourcePosition;
		this.bytesRead = bytesRead;
	}

	public SourcePosition getSourcePosition() {
		return sourcePosition;
	}

	public long getBytesRead() {
		return bytesRead;
	}

	@Override
	public String toString() {
		return "CheckpointDetail{" + sourcePosition + ", bytesRead=" + bytesRead + "}";
	}
}
