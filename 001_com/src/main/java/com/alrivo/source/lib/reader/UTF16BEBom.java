/*
 * Sets the inherited pattern to the UTF-16 big-endian byte order mark.
 */
package com.alrivo.source.lib.reader;

/**
 * UTF-16, big-endian
 */
class UTF16BEBom extends BOM {

    public UTF16BEBom() {
        pattern = new byte[] { (byte)0xFE, (byte)0xFF };
    }

}
