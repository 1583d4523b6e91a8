/*
 * Three CDC process modes: merged, parallel or selective; constants only.
 */
package com.alrivo.source.lib.type;

public enum cdcprocesstype {
	
	MERGED,
	PARALLEL,
	SELECTIVE

}
