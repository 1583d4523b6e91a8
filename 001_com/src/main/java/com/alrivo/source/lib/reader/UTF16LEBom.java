/*
 * Sets the inherited pattern to the UTF-16 little-endian byte order mark.
 */
package com.alrivo.source.lib.reader;

/**
 * UTF-16, little-endian
 */
class UTF16LEBom extends BOM {

    public UTF16LEBom() {
        pattern = new byte[] { (byte)0xFF, (byte)0xFE };
    }
}
