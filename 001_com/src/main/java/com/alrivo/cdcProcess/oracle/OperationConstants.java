/*
 * String constants naming operation kinds: row changes, transaction boundaries, DDL, LOB
 * operations, and markers such as TRANSIENT, INTERNAL, MISSING_SCN and UNSUPPORTED. Each value is
 * spelled exactly like its field name, so the constants compare directly against text labels with
 * that spelling.
 */
package com.alrivo.cdcProcess.oracle;

public class OperationConstants {

	public static final String INSERT = "INSERT";
	public static final String UPDATE = "UPDATE";
	public static final String DELETE = "DELETE";
	public static final String TRANSIENT = "TRANSIENT";
	public static final String DDL = "DDL";
	public static final String DML = "DML";
	public static final String COMMIT = "COMMIT";
	public static final String BEGIN = "BEGIN";
	public static final String LOB_WRITE = "LOB_WRITE";
	public static final String INTERNAL = "INTERNAL";
	public static final String SELECT_LOB_LOCATOR = "SELECT_LOB_LOCATOR";
	public static final String LOB_TRIM = "LOB_TRIM";
	public static final String SELECT_FOR_UPDATE = "SELECT_FOR_UPDATE";
	public static final String LOB_ERASE = "LOB_ERASE";
	public static final String MISSING_SCN = "MISSING_SCN";
	public static final String UNSUPPORTED = "UNSUPPORTED";
	public static final String ROLLBACK = "ROLLBACK";
}
