package com.taldadex.formatter.schema;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericArray;
import org.apache.avro.generic.GenericData;

/**
 * Modifier to convert field value of java primitive {@code float} array type to Avro type of
 * Array.
 */
class FloatArrayToAvroArrayModifier extends ArrayToAvroArrayModifier {
  public FloatArrayToAvroArrayModifier(Schema schema) {
    super(schema);
  }

  @Override
  public GenericArray<Float> getModifiedValue(Object event, Object fieldValue) {
    // Only a primitive float[] is accepted; a Float[] throws ClassCastException.
    float[] dataArray = (float[]) fieldValue;
    GenericData.Array<Float> array = new GenericData.Array<Float>(dataArray.length, schema);
    // Each element is autoboxed and added in its original order.
    for (Integer i = 0; i < dataArray.length; i++) {
      array.add(i, dataArray[i]);
    }
    return array;
  }
}
