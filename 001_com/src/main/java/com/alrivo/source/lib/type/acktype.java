/*
 * Two acknowledgement-kind constants with no fields or methods.
 */
package com.alrivo.source.lib.type;

public enum acktype {
	WA_CHECK_POINT_COMPLETE,
	WA_FUTURE_USE
}
