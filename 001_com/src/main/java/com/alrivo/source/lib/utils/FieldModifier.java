package com.alrivo.source.lib.utils;

/**
 * Turns the value of one event field into the text written out for it. The event the value came
 * from is passed along for modifiers that need more than the value.
 */
public abstract class FieldModifier {

	public abstract String modifyFieldValue(Object fieldValue, Object event);
}
