/*
 * Checked exception carrying a table's minimum LSN and a start LSN; it passes no message to
 * Exception, so getMessage returns null.
 */
package com.alrivo.source.errorHandling;

public class MSSqlPositionException extends Exception {
	
	String tableMinLsn;
	String startLsn;
	private static final long serialVersionUID = 6364524889612350676L;

	public MSSqlPositionException(String tableMinLsn, String startLsn) {
		this.tableMinLsn = tableMinLsn;
		this.startLsn = startLsn;
	}

	public String getTableMinLsn() {
		return tableMinLsn;
	}

	public String getStartLsn() {
		return startLsn;
	}

	
}
