/*
 * Maps illegal-argument failures to suggested actions through a lookup table built once from every
 * IllegalArgumentExceptionScenarios constant, keyed by that constant's error message.
 */
package com.taldadex.mariaMysqlCommon.detailer;

import com.taldadex.mariaMysqlCommon.IllegalArgumentExceptionScenarios;
import com.alrivo.errorhandling.detailer.AdapterExternalExceptionDetailer;
import com.alrivo.errorhandling.detailer.ExceptionDetailerIntf;

import java.util.HashMap;
import java.util.Map;

public class IllegalArgumentExceptionDetailer extends AdapterExternalExceptionDetailer {

  private static final Map<String, String> mapOfErrorToSuggestedAction = new HashMap<>();
  static {
    // If two constants share an error message, the later one replaces the earlier entry in the
    // map.
    for (IllegalArgumentExceptionScenarios scenario : IllegalArgumentExceptionScenarios.values()) {
      mapOfErrorToSuggestedAction.put(scenario.getErrorMessage(), scenario.getSuggestedAction());
    }
  }

  private static final ExceptionDetailerIntf exceptionDetailer = new IllegalArgumentExceptionDetailer();

  public static ExceptionDetailerIntf getInstance() {
    return exceptionDetailer;
  }

  public String [] getSuggestedActionArray(Throwable e) {
    // The key is the text before the first hyphen, trimmed, so "Bad table - t1" looks up "Bad
    // table"; a key with no entry yields the literal text IllegalArgumentException.
    final String keyErrorMessage = e.getMessage().split("-")[0].trim();
    return new String[] { mapOfErrorToSuggestedAction.getOrDefault(keyErrorMessage, "IllegalArgumentException") };
  }

  protected String getRootCause(Throwable e) {
      return e.getMessage().split("-")[0].trim();
  }

  protected String getSummary(Throwable e) {
      return "Encountered illegal argument";
  }
}
