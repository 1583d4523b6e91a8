package com.alrivo.exception;

import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class is the handler for default exception handling behavior of Applications
 */
public class BaseExceptionHandler<Type>
{
	private static final Logger logger = LogManager.getLogger(BaseExceptionHandler.class);
	private ExceptionHandlerCallback<Type> handlerIntf;
	private ExceptionDecisionOverriderIntf<Type> exceptionOverrider;
	/**
	 * Exact lookups in both collections ignore case. Partial matching uses String.contains, which
	 * does not, so "e100" never partially matches "E100".
	 */
	private TreeSet<String> ignorableExceptionCode;
	private TreeMap<String, String> mappedExceptions;
	private boolean isPartialMatch;

	public BaseExceptionHandler(BaseExceptionHandlerBuilder<Type> builder)
	{
		handlerIntf = builder.getAdapterCallback();
		exceptionOverrider = builder.getExceptionOvverrider();
		// The builder's set and map are copied here, so later changes to them do not reach this
		// handler.
		ignorableExceptionCode = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
		ignorableExceptionCode.addAll(builder.getIgnorableExceptionCode());
		mappedExceptions = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		/* Exception mapping is optional in the builder */
		if (builder.getMappedExceptions() != null)
			mappedExceptions.putAll(builder.getMappedExceptions());
		isPartialMatch = builder.isPartialMatch();
	}

	/**
	 * This is called for handling ignorable and Non Ignorable Exception
	 * 
	 * @param exception {@link Exception} thrown by the target for given user entry
	 * @param exceptionCode Exception Code returned by the Target
	 * @param exceptionMessage Exception Message returned by the target
	 * @param context Context Object whose callback is implemented by the Application
	 * @param payload Any information that needs to be sent to the Application
	 */
	public void handle(Exception exception, String exceptionCode, String exceptionMessage, Type context, Object payload)
	{
		ExceptionEvaluationResult<Type> exceptionResult = null;
		if (isIgnorableException(exception, exceptionCode, exceptionMessage))
		{
			/* Handling Ignored Exception  */
			if(logger.isDebugEnabled())
				logger.debug("Ignored Exception : Exception Code { " + exceptionCode + " } , Exception { " + exceptionMessage + " }");
			// The overrider's returned result, not this first classification, decides which
			// callback processException runs.
			exceptionResult = exceptionOverrider.overrideDecision(new IgnoredException<Type>(handlerIntf, context, payload));
		}
		else
		{
			/* Handling Un - Ignored Exception  */
			logger.error("Exception : Exception Code { " + exceptionCode + " } , Exception { " + exceptionMessage + " }");
			exceptionResult = exceptionOverrider.overrideDecision(new NonIgnoredException<Type>(handlerIntf, context, payload));
		}
		exceptionResult.processException();
		return;
	}

	/**
	 * This is to enquire if target returned ignorable exception or not. The exception code and message are checked
	 * against {@link BaseExceptionHandler#ignorableExceptionCode} and {@link BaseExceptionHandler#mappedExceptions}.
	 * 
	 * @param exception {@link Exception} thrown by the target for given user entry
	 * @param exceptionCode Exception Code returned by the Target
	 * @param exceptionMessage Exception Message returned by the target
	 * @return true if its found in the list of ignorable exception code, false otherwise.
	 */
	public boolean isIgnorableException(Exception exception, String exceptionCode, String exceptionMessage)
	{
		// The code is tried before the message. A null or empty value is only logged and skipped,
		// so with both missing the exception is never ignorable.
		if ((exceptionCode == null) || exceptionCode.isEmpty())
		{
			logger.warn("Exception code is NULL or EMPTY", exception);
		}
		else
		{
			if (matchIgnorableExceptionCode(exceptionCode))
				return true;
			else if (matchMappedExceptionCode(exceptionCode))
				return true;
		}
		if ((exceptionMessage == null) || exceptionMessage.isEmpty())
		{
			logger.warn("Exception Message is NULL or EMPTY", exception);
		}
		else
		{
			if (matchIgnorableExceptionCode(exceptionMessage))
				return true;
			else if (matchMappedExceptionCode(exceptionMessage))
				return true;
		}
		return false;
	}
	/**
	 * Using {@link BaseExceptionHandler#isPartialMatch} flag value, expCodeMatchString will be searched in
	 * {@link BaseExceptionHandler#ignorableExceptionCode} list
	 *
	 * @param expCodeMatchString error string to be validated against {@link BaseExceptionHandler#ignorableExceptionCode}
	 * @return true if expCodeMatchString exist in {@link BaseExceptionHandler#ignorableExceptionCode}
	 */
	private boolean matchIgnorableExceptionCode(final String expCodeMatchString)
	{
		// Exact mode needs the whole string to equal a registered code. Partial mode ignores the
		// exception when any registered code appears inside the string.
		if (!isPartialMatch)
			return ignorableExceptionCode.contains(expCodeMatchString);
		else
		{
			for(String itr: ignorableExceptionCode)
			{
				if (expCodeMatchString.contains(itr))
					return true;
			}
		}
		return false;
	}
	/**
	 * Using {@link BaseExceptionHandler#isPartialMatch}, expCodeMatchString will be searched in
	 * {@link BaseExceptionHandler#mappedExceptions}
	 *
	 * @param expCodeMatchString error string to be validated against {@link BaseExceptionHandler#mappedExceptions}
	 * @return true if expCodeMatchString exist in {@link BaseExceptionHandler#mappedExceptions} and
	 * 		Mapped Value is present in {@link BaseExceptionHandler#ignorableExceptionCode}
	 */
	private boolean matchMappedExceptionCode(final String expCodeMatchString)
	{
		// The mapped value, not the key, is checked against the ignorable set.
		if (!isPartialMatch)
		{
			final String errorCode = mappedExceptions.getOrDefault(expCodeMatchString, "");
			return ignorableExceptionCode.contains(errorCode);
		}
		else
		{
			// Keys are visited in case-insensitive sorted order and the first key found inside the
			// string decides. Later keys are not tried even if that value is not ignorable.
			for(Map.Entry<String, String> mapEntry: mappedExceptions.entrySet())
			{
				if (expCodeMatchString.contains(mapEntry.getKey()))
				{
					return ignorableExceptionCode.contains(mapEntry.getValue());
				}
			}
		}
		return false;
	}

}
