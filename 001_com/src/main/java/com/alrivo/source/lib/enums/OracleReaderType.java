/*
 * Oracle reader choice: LogMiner or XStream.
 */
package com.alrivo.source.lib.enums;

public enum OracleReaderType {
	LogMiner,
	XStream
}
