/*
 * Wraps a Kinesis property map, leaving all handling to the Property base class.
 */
package com.alrivo.source.kinesis;

import com.alrivo.source.lib.prop.Property;

import java.util.Map;

public class KinesisProperty extends Property {

  public KinesisProperty(Map<String, Object> properties) {
    super(properties);
  }
}
