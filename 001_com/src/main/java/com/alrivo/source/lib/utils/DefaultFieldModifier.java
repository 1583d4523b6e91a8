package com.alrivo.source.lib.utils;

class DefaultFieldModifier extends FieldModifier {

	@Override
	public String modifyFieldValue(Object fieldValue, Object event) {
		// The event is ignored; a null fieldValue throws NullPointerException.
		return fieldValue.toString();
	}
}
