package com.taldadex.formatter.schema;

/**
 * Implementation of {@link AvroFieldModifier} which converts
 * the field value to an {@link Integer} by parsing its
 * string form.
 */
class IntegerAvroFieldModifier extends AvroFieldModifier {
  @Override
  public Integer getModifiedValue(final Object event, final Object fieldValue) throws Exception {
    // Parses the string form, so "42" gives 42; "4.2" throws NumberFormatException.
    return new Integer(fieldValue.toString());
  }
}
