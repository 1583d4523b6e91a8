package com.taldadex.formatter.schema;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericArray;
import org.apache.avro.generic.GenericData;

/**
 * Modifier to convert field value of {@code java.lang.Integer} array type to Avro type of Array.
 */
class IntegerArrayToAvroArrayModifier extends ArrayToAvroArrayModifier<Integer> {
  public IntegerArrayToAvroArrayModifier(Schema schema) {
    super(schema);
  }

  @Override
  public GenericArray<Integer> getModifiedValue(Object event, Object fieldValue) {
    // Only Integer[] is accepted; its elements, including nulls, are added without unboxing.
    Integer[] dataArray = (Integer[]) fieldValue;
    GenericData.Array<Integer> array = new GenericData.Array<Integer>(dataArray.length, schema);
    for (Integer i = 0; i < dataArray.length; i++) {
      array.add(i, dataArray[i]);
    }
    return array;
  }
}
