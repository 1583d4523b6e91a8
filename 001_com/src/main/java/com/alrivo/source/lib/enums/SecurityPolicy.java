/*
 * Security policy choices, from None through Basic256Sha256.
 */
package com.alrivo.source.lib.enums;

public enum SecurityPolicy {
    None,
    Basic128Rsa15,
    Basic256,
    Basic256Sha256
}
