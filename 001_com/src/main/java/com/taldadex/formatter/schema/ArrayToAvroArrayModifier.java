/*
 * Base class for turning Java arrays into Avro GenericArray values under the array schema stored
 * at construction. getArrayModifier picks a concrete subclass from the exact runtime array class
 * and falls back to the object-array modifier for any other class. Subclasses supply
 * getModifiedValue.
 */
package com.taldadex.formatter.schema;

import java.sql.SQLException;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericArray;

abstract class ArrayToAvroArrayModifier<T> extends AvroFieldModifier {
	Schema schema;
	public ArrayToAvroArrayModifier(Schema fieldSchema) {
		schema = fieldSchema;
	}
	public static ArrayToAvroArrayModifier<?> getArrayModifier(Schema arraySchema, Class<?> type){
		// Each test is an exact class identity check, so an array class not listed here, even one
		// related to a listed type, goes to the fallback.
		if(type == String[].class) return new StringArrayToAvroArrayModifier(arraySchema);
		if(type == Integer[].class) return new IntegerArrayToAvroArrayModifier(arraySchema);
		// Integer[] and int[] get separate modifiers, while each later type shares one modifier
		// for its boxed and primitive arrays.
		if(type == int[].class) return new IntArrayToAvroArrayModifier(arraySchema);
		if(type == Double[].class || type == double[].class) return new DoubleArrayToAvroArrayModifier(arraySchema);
		if(type == Long[].class || type == long[].class) return new LongArrayToAvroArrayModifier(arraySchema);
		if(type == Boolean[].class || type == boolean[].class) return new BooleanArrayToAvroArrayModifier(arraySchema);
		if(type == Float[].class || type == float[].class) return new FloatArrayToAvroArrayModifier(arraySchema);
		
		return new ObjectArrayToAvroArrayModifier(arraySchema);
	}
	@Override
	public abstract GenericArray<T> getModifiedValue(Object event,Object fieldValue) throws SQLException;
}
