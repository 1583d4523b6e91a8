/*
 * Fixed suggestion texts returned by the connection and illegal-argument exception detailers.
 */
package com.alrivo.source.kafka.exception.detailer;

public class SuggestionConstants {
  public static final String ILLEGAL_ARGUMENTS_SUGGESTION_MESSAGE =
      "Please check the properties and retry.";

  public static final String CONNECTION_EXCEPTION_SUGGESTION_MESSAGE =
      "Please check if kafka broker(s) are available";
}
