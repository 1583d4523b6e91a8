/*
 * Message security level choices: Invalid, None, Sign and SignAndEncrypt.
 */
package com.alrivo.source.lib.enums;

public enum MessageSecurityMode {
    Invalid,
    None,
    Sign,
    SignAndEncrypt
}
