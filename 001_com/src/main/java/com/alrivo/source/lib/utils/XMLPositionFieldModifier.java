/*
 * Turns a recovery Position into an XML metadata string holding its Kryo-serialized bytes,
 * Base64-encoded inside a position element.
 */
package com.alrivo.source.lib.utils;

import com.alrivo.recovery.Position;
import com.alrivo.ser.KryoSingleton;

import org.apache.commons.codec.binary.Base64;

class XMLPositionFieldModifier extends FieldModifier
{
  @Override
  public String modifyFieldValue(Object fieldValue, Object event)
  {
    // The field value must be a Position, or the cast throws.
    Position position = (Position)fieldValue;
    byte[] pos = KryoSingleton.write(position, false);
    String posstring = new String(Base64.encodeBase64(pos));
    String xml = "<__TaldadexMetadata>\n<position>" + posstring + "</position>" + "</__TaldadexMetadata>";

    return xml;
  }
}
