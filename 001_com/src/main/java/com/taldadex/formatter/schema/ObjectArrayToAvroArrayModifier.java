/*
 * Converts an object array, or a java.sql.Array, into an Avro array of strings. Each element is
 * turned into its toString() value and null elements stay null, so for example {1, null, "x"}
 * becomes ["1", null, "x"].
 */
package com.taldadex.formatter.schema;

import java.sql.SQLException;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericArray;
import org.apache.avro.generic.GenericData;

/*
  Converts an object array (or a java.sql.Array) into an Avro array of Strings,
  calling toString() on each value; null values stay null.
 */

class ObjectArrayToAvroArrayModifier extends ArrayToAvroArrayModifier<String> {

    public ObjectArrayToAvroArrayModifier(Schema schema) {
        super(schema);
    }

    @Override
    @SuppressWarnings("unchecked")
    public GenericArray<String> getModifiedValue(Object event, Object fieldValue) throws SQLException {
        Object[] dataArray;
        if (fieldValue instanceof java.sql.Array) {
            // A java.sql.Array is first turned into a Java array, and that result must be castable
            // to Object[].
            dataArray = (Object[]) (((java.sql.Array) fieldValue).getArray());
        } else {
            dataArray = (Object[]) fieldValue;
        }

        // The length is only an initial capacity; the list is filled by the adds below.
        GenericData.Array array = new GenericData.Array<String>(dataArray.length, schema);

        for (Integer i = 0; i < dataArray.length; i++) {
            if (dataArray[i] != null) {
                array.add(i, dataArray[i].toString());
            } else
                array.add(i, null);
        }
        return array;
    }
}
