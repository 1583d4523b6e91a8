/*
 * Two ways to refer to a field when formatting: by index or by name.
 */
package com.alrivo.source.lib.type;

public enum formatfieldtype {
	
	INDEX,
	FIELDNAME
}
