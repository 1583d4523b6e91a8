package com.alrivo.source.lib.reader;

/**
 * UTF8 byte order mark (EF BB BF).
 */
class UTF8Bom extends BOM {

    public UTF8Bom() {
        // UTF-8 has no byte order, so this one mark covers every UTF-8 file.
        pattern = new byte[] { (byte)0xef, (byte)0xbb, (byte)0xbf };
    }
}
