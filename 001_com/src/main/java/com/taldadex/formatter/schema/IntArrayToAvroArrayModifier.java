package com.taldadex.formatter.schema;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericArray;
import org.apache.avro.generic.GenericData;

/**
 * Modifier to convert field value of java primitive {@code int} array type to Avro type of Array.
 */
class IntArrayToAvroArrayModifier extends ArrayToAvroArrayModifier<Integer> {
  public IntArrayToAvroArrayModifier(Schema schema) {
    super(schema);
  }

  @Override
  public GenericArray<Integer> getModifiedValue(Object event, Object fieldValue) {
    // Only a primitive int[] is accepted; Integer[] values go through
    // IntegerArrayToAvroArrayModifier.
    int[] dataArray = (int[]) fieldValue;
    GenericData.Array<Integer> array = new GenericData.Array<Integer>(dataArray.length, schema);
    for (Integer i = 0; i < dataArray.length; i++) {
      array.add(i, dataArray[i]);
    }
    return array;
  }
}
