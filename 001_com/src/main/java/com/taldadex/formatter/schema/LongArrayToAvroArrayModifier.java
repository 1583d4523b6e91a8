/*
 * Turns a field value that is either a boxed Long[] or a primitive long[] into an Avro
 * GenericData.Array built with the inherited schema. A boxed array is first unboxed into a fresh
 * primitive copy, so both forms share one fill loop.
 */
package com.taldadex.formatter.schema;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericArray;
import org.apache.avro.generic.GenericData;

/**
 * Modifier to convert field value of {@link java.lang.Long Long} array type to Avro type of Array.
 */
class LongArrayToAvroArrayModifier extends ArrayToAvroArrayModifier<Long> {
  public LongArrayToAvroArrayModifier(Schema schema) {
    super(schema);
  }

  @Override
  public GenericArray<Long> getModifiedValue(Object event, Object fieldValue) {
    long[] dataArray = null;
    if (fieldValue instanceof Long[]) {
      dataArray = new long[((Long[]) fieldValue).length];
      for (int i = 0; i < ((Long[]) fieldValue).length; i++) {
        dataArray[i] = ((Long[]) fieldValue)[i];
      }
    } else {
      // Any value that is neither Long[] nor long[] fails this cast with ClassCastException.
      dataArray = (long[]) fieldValue;
    }
    GenericData.Array<Long> array = new GenericData.Array<Long>(dataArray.length, schema);
    // Each long is boxed back to Long as it is added at its original index.
    for (Integer i = 0; i < dataArray.length; i++) {
      array.add(i, dataArray[i]);
    }
    return array;
  }
}
