/*
 * Four error severity constants; none carries a field or method.
 */
package com.alrivo.source.lib.type;

public enum errortype {

	WA_FATAL,
	WA_WARNING,
	WA_INFO,
	WA_ERROR
}
