/*
 * Sets the inherited pattern to the UTF-32 big-endian byte order mark.
 */
package com.alrivo.source.lib.reader;

/**
 * UTF-32, big-endian
 */
class UTF32BEBom extends BOM {

    public UTF32BEBom() {
        pattern = new byte[] { (byte)0x00, (byte)0x00, (byte)0xFE, (byte)0xFF };
    }
}
