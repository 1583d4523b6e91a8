/*
 * Supplies one shared detailer that, for any throwable, suggests checking the properties and
 * retrying; getInstance returns the single instance created when the class loads.
 */
package com.alrivo.source.kafka.exception.detailer;

import com.alrivo.errorhandling.detailer.ExceptionDetailerIntf;
import com.alrivo.errorhandling.detailer.ExternalExceptionDetailer;

public class IllegalArgumentExceptionDetailer extends ExternalExceptionDetailer {

  private static final ExceptionDetailerIntf exceptionDetailer =
      new IllegalArgumentExceptionDetailer();

  public static ExceptionDetailerIntf getInstance() {
    return exceptionDetailer;
  }

  @Override
  public String[] getSuggestedActions(Throwable e) {
    return new String[] {SuggestionConstants.ILLEGAL_ARGUMENTS_SUGGESTION_MESSAGE};
  }
}
