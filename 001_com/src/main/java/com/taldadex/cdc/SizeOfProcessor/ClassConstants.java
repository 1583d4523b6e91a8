/*
 * Holds the lookup keys for size handlers, each written the way Class.toString() prints a class,
 * so a value's getClass().toString() matches a handler key directly.
 */
package com.taldadex.cdc.SizeOfProcessor;

public class ClassConstants {
  public static String stringClass = "class java.lang.String";
  public static String integerClass = "class java.lang.Integer";
  public static String shortClass = "class java.lang.Short";
  public static String longClass = "class java.lang.Long";
  /**
   * Class.toString() prints a primitive byte array this way, so a boxed Byte[] does not match this
   * key.
   */
  public static String byteArray = "class [B";
  public static String floatClass = "class java.lang.Float";
  public static String doubleClass = "class java.lang.Double";
  public static String jodaDateTimeClass = "class org.joda.time.DateTime";
  public static String zonedDateTimeClass = "class java.time.ZonedDateTime";
  public static String booleanClass = "class java.lang.Boolean";
  public static String string = "STRING";
  public static String unknown = "DEFAULT";
}
