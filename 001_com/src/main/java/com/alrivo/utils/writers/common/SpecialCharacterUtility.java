package com.alrivo.utils.writers.common;

/**
 * Makes names fit characters that Avro and other target names do not allow.
 */
public class SpecialCharacterUtility {

    /**
     * '$' is legal in Java names but not in Avro names, so each one becomes '_', e.g. "a$b" gives
     * "a_b". Null stays null.
     */
    public static String replaceDollar(String name) {
        if (name == null) {
            return null;
        }
        return name.replace('$', '_');
    }
}
