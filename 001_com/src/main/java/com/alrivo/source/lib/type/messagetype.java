/*
 * Message kinds for starting or stopping a CDC process; constants only.
 */
package com.alrivo.source.lib.type;

public enum messagetype {
    START_CDCPROCESS,
    STOP_CDCPROCESS
}
