/*
 * Turns a field value that is either a boxed Double[] or a primitive double[] into an Avro
 * GenericData.Array built with the inherited schema. A boxed array is first unboxed into a fresh
 * primitive copy, so both forms share one fill loop.
 */
package com.taldadex.formatter.schema;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericArray;
import org.apache.avro.generic.GenericData;

/**
 * Modifier to convert field value of {@link java.lang.Double Double} array type to Avro type of
 * Array.
 */
class DoubleArrayToAvroArrayModifier extends ArrayToAvroArrayModifier<Double> {
  public DoubleArrayToAvroArrayModifier(Schema schema) {
    super(schema);
  }

  @Override
  public GenericArray<Double> getModifiedValue(Object event, Object fieldValue) {
    double[] dataArray = null;
    if (fieldValue instanceof Double[]) {
      dataArray = new double[((Double[]) fieldValue).length];
      for (int i = 0; i < ((Double[]) fieldValue).length; i++) {
        dataArray[i] = ((Double[]) fieldValue)[i];
      }
    } else {
      // Any value that is neither Double[] nor double[] fails this cast with ClassCastException.
      dataArray = (double[]) fieldValue;
    }
    // The capacity is preset to the element count, so for a 3-element input the loop fills indexes
    // 0 to 2 with no regrowth.
    GenericData.Array<Double> array = new GenericData.Array<Double>(dataArray.length, schema);
    for (Integer i = 0; i < dataArray.length; i++) {
      array.add(i, dataArray[i]);
    }
    return array;
  }
}
