/*
 * Upper-case column type names that the handlers compare using equalsIgnoreCase, so the letter
 * case of the input doesn't matter.
 */
package com.taldadex.handler;

public class HandlerConstants {
    public static final String TIMESTAMP = "TIMESTAMP";
    public static final String DATETIME = "DATETIME";
    public static final String DATETIME2 = "DATETIME2";
    public static final String DATE = "DATE";
    public static final String TYPE_TIMESTAMP ="TYPE_TIMESTAMP";
}
