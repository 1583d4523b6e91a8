/*
 * Contract for an error code: getters that ExceptionBuilder.setErrorCode copies into a builder,
 * paired with setters, with the exception type fixed as Class<AdapterHaltableException>.
 */
package com.alrivo.exception.ErrorCode;

import com.alrivo.exception.AdapterHaltableException;

public interface ErrorCodeMessages {
    String getRootCause();

    String getSummary();

    String[] getSuggestions();

    String getDocLink();

    String getMoreDetails();

    Class<AdapterHaltableException> getExceptionType();

    void setExceptionType(Class<AdapterHaltableException> exceptionClass);

    void setRootCause(String rootCause);

    void setSummary(String summary);

    void setSuggestions(String[] suggestion);

    void setDocLink(String docLink);

    void setMoreDetails(String moreDetails);
}
