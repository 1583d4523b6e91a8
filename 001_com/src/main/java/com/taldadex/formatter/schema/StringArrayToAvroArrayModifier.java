/*
 * Copies a Java String array into an Avro GenericData.Array built on the modifier's schema,
 * keeping element count and order.
 */
package com.taldadex.formatter.schema;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericArray;
import org.apache.avro.generic.GenericData;

class StringArrayToAvroArrayModifier extends ArrayToAvroArrayModifier<String> {

    public StringArrayToAvroArrayModifier(Schema schema) {
        super(schema);
    }

    @Override
    public GenericArray<String> getModifiedValue(Object event, Object fieldValue) {
        String[] dataArray = (String[]) fieldValue;
        // Capacity is set to the input length; adding at index i while i rises appends in order,
        // so input element i ends at position i.
        GenericArray array = new GenericData.Array<String>(dataArray.length, schema);
        for (Integer i = 0; i < dataArray.length; i++) {
            array.add(i, dataArray[i]);
        }
        return array;
    }
}
