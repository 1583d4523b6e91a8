/*
 * Default field conversion returns the value's toString text; subclasses override getModifiedValue
 * for other Avro types.
 */
package com.taldadex.formatter.schema;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AvroFieldModifier {
	private static final Logger logger = LogManager.getLogger(AvroFieldModifier.class);
	public Object getModifiedValue(Object event, Object fieldValue) throws Exception {
		return fieldValue.toString();
	}
}
