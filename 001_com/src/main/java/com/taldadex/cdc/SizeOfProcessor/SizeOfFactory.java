/*
 * Builds the table that maps a value's runtime class string to the handler that measures it, and
 * holds a shared fallback handler. Each call to getHandlersMap creates new handler instances, so a
 * handler with state, such as the date-time one, keeps that state per map. Types missing from the
 * map are meant to fall through to defaultHandler, which throws instead of measuring.
 */
package com.taldadex.cdc.SizeOfProcessor;

import com.taldadex.cdc.SizeofHandlers.BooleanSizeofHandler;
import com.taldadex.cdc.SizeofHandlers.ByteArraySizeofHandler;
import com.taldadex.cdc.SizeofHandlers.DateTimeSizeofHandler;
import com.taldadex.cdc.SizeofHandlers.DefaultSizeofHandler;
import com.taldadex.cdc.SizeofHandlers.DoubleSizeofHandler;
import com.taldadex.cdc.SizeofHandlers.FloatSizeofHandler;
import com.taldadex.cdc.SizeofHandlers.IntegerSizeofHandler;
import com.taldadex.cdc.SizeofHandlers.LongSizeofHandler;
import com.taldadex.cdc.SizeofHandlers.ShortSizeofHandler;
import com.taldadex.cdc.SizeofHandlers.StringSizeofHandler;

import java.util.HashMap;

public class SizeOfFactory {
  /**
   * Static and shared by all callers; it never measures and always throws, so a lookup that falls
   * back to it ends in an exception.
   */
  public static SizeofProcessor defaultHandler = new DefaultSizeofHandler();
  /**
   * Create map for all the columns handlers
   * @return Hash Map of handler
   */
  public static HashMap<String, SizeofProcessor> getHandlersMap(){
    // A new map and new handlers on every call, so two callers never share handler state.
    HashMap<String, SizeofProcessor> handlersMap = new HashMap<String, SizeofProcessor>();
    handlersMap.put(ClassConstants.stringClass, new StringSizeofHandler());
    handlersMap.put(ClassConstants.byteArray, new ByteArraySizeofHandler());
    handlersMap.put(ClassConstants.integerClass, new IntegerSizeofHandler());
    handlersMap.put(ClassConstants.longClass, new LongSizeofHandler());
    handlersMap.put(ClassConstants.shortClass, new ShortSizeofHandler());
    handlersMap.put(ClassConstants.floatClass, new FloatSizeofHandler());
    handlersMap.put(ClassConstants.doubleClass, new DoubleSizeofHandler());
    // The Joda and java.time date-time types get separate DateTimeSizeofHandler instances, so each
    // one caches the size of its own first value.
    handlersMap.put(ClassConstants.jodaDateTimeClass, new DateTimeSizeofHandler());
    handlersMap.put(ClassConstants.zonedDateTimeClass, new DateTimeSizeofHandler());
    handlersMap.put(ClassConstants.booleanClass, new BooleanSizeofHandler());
    return handlersMap;
  }
}
