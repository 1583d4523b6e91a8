package com.alrivo.source.lib.reader;

/**
 * A byte order mark: the bytes that open a text file in its encoding.
 */
abstract class BOM {
    protected byte[] pattern;
}
