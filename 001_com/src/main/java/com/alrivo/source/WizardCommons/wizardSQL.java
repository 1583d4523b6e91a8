package com.alrivo.source.WizardCommons;

/**
 * SQL run by the CDC wizards.
 */
public class wizardSQL {
	/**
	 * One row with LOG_MODE, ARCHIVELOG or NOARCHIVELOG.
	 */
	public static final String OraclelogMode = "SELECT LOG_MODE FROM V$DATABASE";
	/**
	 * One row whose text starts "Microsoft SQL Server" and the release year.
	 */
	public static final String MSSQLVersion = "SELECT @@version";
}
