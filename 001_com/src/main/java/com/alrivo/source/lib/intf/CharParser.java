package com.alrivo.source.lib.intf;

/**
 * Marks a parser that reads characters rather than bytes, so the reader keeps its charset
 * property for it.
 */
public interface CharParser {
}
