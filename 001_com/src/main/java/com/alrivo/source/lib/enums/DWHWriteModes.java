/*
 * Warehouse write mode choice between APPENDONLY and MERGE.
 */
package com.alrivo.source.lib.enums;

public enum DWHWriteModes {
	APPENDONLY,
	MERGE
}
