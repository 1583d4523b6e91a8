/*
 * Builds an Avro GenericArray sized to the input; a boxed Boolean[] is first copied into a
 * boolean[] so both forms share one loop.
 */
package com.taldadex.formatter.schema;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericArray;
import org.apache.avro.generic.GenericData;

//Converts Boolean[] or boolean[] values into an Avro array
class BooleanArrayToAvroArrayModifier extends ArrayToAvroArrayModifier<Boolean> {
	
	public BooleanArrayToAvroArrayModifier(Schema schema) {
		super(schema);
	}

	@Override
	public GenericArray<Boolean> getModifiedValue(Object event,Object fieldValue) {

		boolean[] dataArray= null;
		if (fieldValue instanceof Boolean[]) {
			dataArray = new boolean[((Boolean[])fieldValue).length];
			for (int i = 0; i <((Boolean[])fieldValue).length; i++) {
				// Unboxing means a null element throws NullPointerException; a value that is
				// neither array type fails the cast below with ClassCastException.
				dataArray[i] = ((Boolean[])fieldValue)[i];
			}

		} else {
			dataArray = (boolean[]) fieldValue;
		}

		GenericArray<Boolean> array = new GenericData.Array<Boolean>(dataArray.length, schema);
			for (Integer i = 0; i < dataArray.length; i++) {
				array.add(i, dataArray[i]);
			} 
		return array;
	}

}
