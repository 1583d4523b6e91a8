/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.recovery;

/**
 * Position of one table of the SQL Server CDC-table reader: the table key and the LSN to restart at.
 */
public class MssqlReaderSourcePosition extends SourcePosition {
	private static final long serialVersionUID = 1L;

	private final String key;
	private final String lsn;

	public MssqlReaderSourcePosition(String key, String lsn) {
		this.key = key;
		this.lsn = lsn;
	}

	/** The LSN as given, for the restart query. */
	public String toStringForRestart() {
		return lsn;
	}

	@Override
	public int compareTo(SourcePosition other) {
		String otherLsn = ((MssqlReaderSourcePosition) other).lsn;
		if (lsn == null || otherLsn == null)
			return lsn == null ? (otherLsn == null ? 0 : -1) : 1;
		return lsn.compareTo(otherLsn);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof MssqlReaderSourcePosition && java.util.Objects.equals(key, ((MssqlReaderSourcePosition) o).key)
				&& java.util.Objects.equals(lsn, ((MssqlReaderSourcePosition) o).lsn);
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hash(key, lsn);
	}

	@Override
	public String toString() {
		return key + ":" + lsn;
	}
}
