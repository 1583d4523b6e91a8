package com.alrivo.source.lib.enums;

/*
HTTP Writer Modes
 */
public enum HTTPWriterModes {
	/**
	 * RESPOND is the only constant.
	 */
	RESPOND
}
