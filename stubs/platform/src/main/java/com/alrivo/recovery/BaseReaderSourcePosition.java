/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.recovery;

/**
 * Position of a reader/parser source: the reader's checkpoint record. Orders by bytes read.
 */
public class BaseReaderSourcePosition extends SourcePosition {
	private static final long serialVersionUID = 1L;

	public CheckpointDetail recordCheckpoint;

	public BaseReaderSourcePosition(CheckpointDetail recordCheckpoint) {
		this.recordCheckpoint = recordCheckpoint;
	}

	@Override
	public int compareTo(SourcePosition other) {
		CheckpointDetail theirs = ((BaseReaderSourcePosition) other).recordCheckpoint;
		long mine = recordCheckpoint == null ? -1 : recordCheckpoint.getBytesRead();
		return Long.compare(mine, theirs == null ? -1 : theirs.getBytesRead());
	}

	@Override
	public String toString() {
		return String.valueOf(recordCheckpoint);
	}
}
