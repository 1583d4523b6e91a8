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
    float[] dataArray = null;
    // A boxed Float[] is first copied into a primitive array, as the sibling modifiers do.
    if (fieldValue instanceof Float[]) {
      dataArray = new float[((Float[]) fieldValue).length];
      for (int i = 0; i < ((Float[]) fieldValue).length; i++) {
        dataArray[i] = ((Float[]) fieldValue)[i];
      }
    } else {
      dataArray = (float[]) fieldValue;
    }
    GenericData.Array<Float> array = new GenericData.Array<Float>(dataArray.length, schema);
    // Each element is autoboxed and added in its original order.
    for (Integer i = 0; i < dataArray.length; i++) {
      array.add(i, dataArray[i]);
    }
    return array;
  }
}
