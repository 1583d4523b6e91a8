/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.common.errors;

/**
 * Platform-wide error codes, each with a numeric code, a summary and, where known, the steps to fix.
 */
public enum Error {
	GENERIC_EXCEPTION(1000, "Generic exception"),
	GENERIC_IO_EXCEPTION(1001, "I/O exception", "Check that the file or stream exists and is readable"),
	MISSING_USERNAME(1101, "Username is not specified", "Specify the Username property"),
	MISSING_PASSWORD(1102, "Password is not specified", "Specify the Password property"),
	MISSING_DATABASENAME(1103, "Database name is not specified", "Specify the DatabaseName property"),
	MISSING_CONNECTSTRING(1104, "Connection URL is not specified", "Specify the ConnectionURL property"),
	MISSING_TABLELIST(1105, "Table list is not specified", "Specify the Tables property");

	public final int type;
	private final String summary;
	private final String stepsToFix;

	Error(int type, String summary) {
		this(type, summary, "");
	}

	Error(int type, String summary, String stepsToFix) {
		this.type = type;
		this.summary = summary;
		this.stepsToFix = stepsToFix;
	}

	public int getType() {
		return type;
	}

	public String getSummary() {
		return summary;
	}

	public String getStepsToFix() {
		return stepsToFix;
	}

	@Override
	public String toString() {
		return type + " : " + summary;
	}
}
