/*
 * Encodes a byte[] value as Base64 text, matching the string type the schema builder gives byte
 * arrays.
 */
package com.taldadex.formatter.schema;

import org.apache.commons.codec.binary.Base64;

class ByteArrayToStringModifier extends AvroFieldModifier {
	@Override
	public String getModifiedValue(Object event, Object fieldValue) {
		byte[] dataArray = (byte[])fieldValue;
		String bstring = new String(Base64.encodeBase64(dataArray));
		return bstring;
	}
}
