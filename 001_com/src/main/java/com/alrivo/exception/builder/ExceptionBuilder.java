/*
 * Fluent builder that gathers error details and then throws a haltable exception of a chosen
 * class. setErrorCode must come first, because it is the only way to set the exception class and
 * it overwrites every other detail except the wrapped exception. Individual setters may then
 * override single fields before throwException builds the instance reflectively, copies the
 * details onto it and throws.
 */
package com.alrivo.exception.builder;

import com.alrivo.common.exc.AdapterRuntimeException;
import com.alrivo.exception.AdapterHaltableException;
import com.alrivo.exception.ErrorCode.ErrorCodeMessages;

import java.lang.reflect.InvocationTargetException;

public class ExceptionBuilder {

    protected Class<AdapterHaltableException> exceptionClass;
    protected String rootCause;
    protected String summary;
    protected String[] suggestions;
    protected Exception exception;
    protected String documentLink;
    protected String moreDetails;

    public ExceptionBuilder setErrorCode(ErrorCodeMessages error) {
        this.exceptionClass = error.getExceptionType();
        this.rootCause = error.getRootCause();
        this.summary = error.getSummary();
        this.suggestions = error.getSuggestions();
        this.documentLink = error.getDocLink();
        this.moreDetails = error.getMoreDetails();
        return this;
    }

    public ExceptionBuilder setRootCause(String rootCause) {
        this.rootCause = rootCause;
        return this;
    }

    public ExceptionBuilder setSummary(String summary) {
        this.summary = summary;
        return this;
    }

    public ExceptionBuilder setSuggestions(String[] suggestion) {
        this.suggestions = suggestion;
        return this;
    }

    public ExceptionBuilder setActualException(Exception ex) {
        this.exception = ex;
        return this;
    }

    public ExceptionBuilder setDocumentLink(String docLink) {
        this.documentLink = docLink;
        return this;
    }

    public ExceptionBuilder setMoreDetails(String moreDetails) {
        this.moreDetails = moreDetails;
        return this;
    }

    /**
     * Constructor choice: with a wrapped exception, (String, Throwable) gets the root cause and
     * cause; without one, (String) gets the root cause. If that reflective call fails, (Throwable)
     * is tried with the wrapped exception, which may be null, and if that fails too an unchecked
     * AdapterRuntimeException replaces the intended exception. For example, TableNotFoundException
     * with a cause set uses its (String, Throwable) constructor.
     */
    public void throwException() throws AdapterHaltableException {
        AdapterHaltableException ex;
        try {
            if (this.exception != null) {
                ex = exceptionClass.getDeclaredConstructor(String.class, Throwable.class).newInstance(this.rootCause, this.exception);
            } else {
                ex = exceptionClass.getDeclaredConstructor(String.class).newInstance(this.rootCause);
            }
        } catch (InstantiationException | IllegalAccessException | NoSuchMethodException | InvocationTargetException e) {
            try {
                ex = exceptionClass.getDeclaredConstructor(Throwable.class).newInstance(this.exception);
            } catch (InstantiationException | IllegalAccessException | NoSuchMethodException | InvocationTargetException exception) {
                // Reported unchecked, naming the exception class that could not be built.
                throw new AdapterRuntimeException("Exception occurred while constructing the "
                        + exceptionClass.getName() + "exception.");
            }
        }
        // Details are applied after construction, so they hold whichever constructor was used.
        ex.setRootCause(this.rootCause);
        ex.setSummary(this.summary);
        ex.setSuggestions(this.suggestions);
        ex.setDocumentLink(this.documentLink);
        ex.setMoreDetails(this.moreDetails);
        // What is thrown is the result of getException, not necessarily the instance built above.
        throw ex.getException();
    }
}
