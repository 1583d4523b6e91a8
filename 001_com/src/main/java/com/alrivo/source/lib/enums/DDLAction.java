/*
 * Choices for handling DDL: IGNORE, PROCESS or CRASH.
 */
package com.alrivo.source.lib.enums;

public enum DDLAction {
	IGNORE,
	PROCESS,
	CRASH
}
