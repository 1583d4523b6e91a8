/*
 * A single-value mode choice whose only constant is initialload.
 */
package com.alrivo.source.lib.enums;

public enum ClouderaMode {
	initialload
}
