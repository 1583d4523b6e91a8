/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.recovery;

/**
 * Position of the SQL Server log reader: oldest open transaction LSN, last committed LSN and the
 * number of operations sent from that commit. Orders by last commit, then operation count.
 */
public class MSJetSourcePosition extends SourcePosition {
	private static final long serialVersionUID = 1L;

	public String oldestOpenLsnString;
	public String lastCommitLsnString;
	public String numberOfOperations;

	public MSJetSourcePosition(String oldestOpenLsnString, String lastCommitLsnString, String numberOfOperations) {
		this.oldestOpenLsnString = oldestOpenLsnString;
		this.lastCommitLsnString = lastCommitLsnString;
		this.numberOfOperations = numberOfOperations;
	}

	@Override
	public int compareTo(SourcePosition other) {
		MSJetSourcePosition o = (MSJetSourcePosition) other;
		int c = compareStrings(lastCommitLsnString, o.lastCommitLsnString);
		if (c != 0)
			return c;
		try {
			return Long.compare(Long.parseLong(numberOfOperations), Long.parseLong(o.numberOfOperations));
		} catch (NumberFormatException e) {
			return compareStrings(numberOfOperations, o.numberOfOperations);
		}
	}

	private static int compareStrings(String a, String b) {
		if (a == null || b == null)
			return a == null ? (b == null ? 0 : -1) : 1;
		return a.compareTo(b);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof MSJetSourcePosition && compareTo((MSJetSourcePosition) o) == 0
				&& java.util.Objects.equals(oldestOpenLsnString, ((MSJetSourcePosition) o).oldestOpenLsnString);
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hash(oldestOpenLsnString, lastCommitLsnString, numberOfOperations);
	}

	@Override
	public String toString() {
		return "OldestOpen: " + oldestOpenLsnString + ", LastCommit: " + lastCommitLsnString + ", Operations: "
				+ numberOfOperations;
	}
}
