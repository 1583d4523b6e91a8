package com.alrivo.source.lib.enums;

/**
 * What a source does with a captured DDL: Process evolves the table's type and goes on, Ignore
 * drops the DDL, Halt stops the source, Quiesce evolves the type and then quiesces the
 * application. The names are matched exactly by valueOf.
 */
public enum SourceCDDLAction {
	Process,
	Ignore,
	Halt,
	Quiesce
}
