/*
 * Sets the inherited pattern to the UTF-32 little-endian byte order mark.
 */
package com.alrivo.source.lib.reader;

/**
 * UTF-32, little-endian
 */
class UTF32LEBom extends BOM {

    public UTF32LEBom() {
        pattern = new byte[] { (byte)0xFF, (byte)0xFE, (byte)0x00, (byte)0x00 };
    }
}
