/*
 * Session kinds: metadata only, data only, or both together.
 */
package com.alrivo.source.lib.type;

public enum sessiontype {
	WA_METADATA_SESSION,
	WA_DATA_SESSION,
	WA_BOTH
}
