/*
 * Compression codec choices, with UNCOMPRESSED for the case with no codec.
 */
package com.alrivo.source.lib.enums;

public enum CompressionTypes {
	SNAPPY,
	GZIP,
	LZO,
	UNCOMPRESSED
}
