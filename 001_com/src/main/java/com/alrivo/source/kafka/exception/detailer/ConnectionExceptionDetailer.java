/*
 * Supplies one shared detailer that suggests checking whether the Kafka brokers are available,
 * whatever throwable is passed in; getInstance returns the instance created when the class loads.
 */
package com.alrivo.source.kafka.exception.detailer;

import com.alrivo.errorhandling.detailer.ExceptionDetailerIntf;
import com.alrivo.errorhandling.detailer.ExternalExceptionDetailer;

public class ConnectionExceptionDetailer extends ExternalExceptionDetailer {

  private static final ExceptionDetailerIntf exceptionDetailer = new ConnectionExceptionDetailer();

  public static ExceptionDetailerIntf getInstance() {
    return exceptionDetailer;
  }

  @Override
  public String[] getSuggestedActions(Throwable e) {
    return  new String[] {SuggestionConstants.CONNECTION_EXCEPTION_SUGGESTION_MESSAGE}; 
  }
}
