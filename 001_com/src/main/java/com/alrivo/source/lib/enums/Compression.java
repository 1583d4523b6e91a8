/*
 * A compression choice whose only constant is GZIP.
 */
package com.alrivo.source.lib.enums;

public enum Compression {
	GZIP,
}
