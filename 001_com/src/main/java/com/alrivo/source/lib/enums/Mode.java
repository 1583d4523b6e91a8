/*
 * Load mode choice between InitialLoad and Incremental.
 */
package com.alrivo.source.lib.enums;

public enum Mode {
	InitialLoad,
	Incremental
}
