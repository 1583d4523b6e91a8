package com.alrivo.exception;

import java.util.Map;
import java.util.Set;

/**
 * This is a builder class to build the {@link BaseExceptionHandler} customised for the Application and its Target
 */ 

public class BaseExceptionHandlerBuilder<Type>
{
	/**
	 * Only the ignorable codes, callback and overrider are required at build time. The mapping may
	 * stay null.
	 */
	private ExceptionHandlerCallback<Type> adapterCallback;
	private ExceptionDecisionOverriderIntf<Type> exceptionOvverrider;
	private Set<String> ignorableExceptionCode;
	private Map<String, String> mappedExceptions;
	private boolean isPartialMatch;

	private static final String IGN_ERR_CODE = "Ignorable exception code cannot be initialised with NULL\n";
	private static final String CANNOT_BUILD_WITH_EXP_HANDLER = "Exception Handler cannot be initialised with NULL\n";
	private static final String CANNOT_BUILD_WITH_DCSN_OVERRIDER = "Exception Decision Overrider cannot be initialised with NULL\n";

	/**
	 * This is class initialiser for this builder
	 * 
	 * @param ignorableExceptionCode List of Exception Code that can be treated as ignorable exception by Handler
	 * @param isPartialMatch - Flag signifies if given exception code message is completely matched to ignorable OR mapped exception code
	 * 					OR only part of this match registered exception code.
	 *                     
	 */
	public BaseExceptionHandlerBuilder(Set<String> ignorableExceptionCode, boolean isPartialMatch )
	{
		// The set is kept by reference until build, where the handler copies it. A null set is
		// reported by validate, not here.
		this.ignorableExceptionCode = ignorableExceptionCode;
		this.isPartialMatch = isPartialMatch;
	}

	/**
	 * This is to set handler interface for this builder instance
	 * 
	 * @param adapterCallback returns the {@link ExceptionHandlerCallback} instance that is set by the Applications
	 * @return {@link BaseExceptionHandlerBuilder} which is the instance for this builder intended to be used with this builder set with
	 *         {@link ExceptionHandlerCallback}
	 */
	public BaseExceptionHandlerBuilder<Type> withExceptionHandlerCallback(ExceptionHandlerCallback<Type> adapterCallback)
	{
		this.adapterCallback = adapterCallback;
		return this;
	}

	/**
	 * This is to set the provider interface for exception decision overriding mechanism implemented by the application
	 * 
	 * @param exceptionOvverrider is concrete implementation of {@link ExceptionDecisionOverriderIntf} by the respective target
	 * @return {@link BaseExceptionHandlerBuilder} which is the instance for this builder intended to be used with this builder set with
	 *         {@link ExceptionDecisionOverriderIntf}
	 */
	public BaseExceptionHandlerBuilder<Type> withExceptionDecisionOverrideProvider(
			ExceptionDecisionOverriderIntf<Type> exceptionOvverrider)
	{
		this.exceptionOvverrider = exceptionOvverrider;
		return this;
	}

	/**
	 * Maps an incoming code or message to a code that is then looked up among the ignorable codes.
	 * This setting is optional.
	 */
	public BaseExceptionHandlerBuilder<Type> withExceptionMapping(Map<String, String> exceptionMap)
	{
		this.mappedExceptions = exceptionMap;
		return this;
	}

	/**
	 * Checks that the ignorable exception codes, the callback and the decision overrider are set
	 *
	 * @throws BaseExceptionHandlerImproperConfigurationException listing every missing setting
	 */
	private void validate() throws BaseExceptionHandlerImproperConfigurationException
	{
		// Every missing setting is collected, one line each, so a single exception reports all
		// problems at once.
		StringBuilder expMsg = new StringBuilder();
		expMsg.append((ignorableExceptionCode == null) ? IGN_ERR_CODE : "");
		expMsg.append((adapterCallback == null) ? CANNOT_BUILD_WITH_EXP_HANDLER : "");
		expMsg.append((exceptionOvverrider == null) ? CANNOT_BUILD_WITH_DCSN_OVERRIDER : "");
		if (expMsg.length() > 0)
			throw new BaseExceptionHandlerImproperConfigurationException(expMsg.toString());
	}

	/**
	 * This returns the instance of the {@link BaseExceptionHandler} whose behavior is as per the application needs and callback
	 *
	 * @return {@link BaseExceptionHandler} is the instance for this builder
	 * @throws BaseExceptionHandlerImproperConfigurationException
	 */
	public BaseExceptionHandler<Type> build() throws BaseExceptionHandlerImproperConfigurationException
	{
		// Validation runs first, so an incomplete builder never yields a handler.
		validate();
		return new BaseExceptionHandler<Type>(this);
	}

	/**
	 * This returns the instance of the {@link ExceptionHandlerCallback} set in this builder
	 * 
	 * @return {@link ExceptionHandlerCallback} is the instance for this builder
	 */
	public ExceptionHandlerCallback<Type> getAdapterCallback()
	{
		return adapterCallback;
	}
	
	/**
	 * This returns the instance of the {@link ExceptionDecisionOverriderIntf} set in this builder
	 * 
	 * @return {@link ExceptionDecisionOverriderIntf} is the instance for this builder
	 */
	public ExceptionDecisionOverriderIntf<Type> getExceptionOvverrider()
	{
		return exceptionOvverrider;
	}

	/**
	 * This returns the instance of the ignorable Exception code Set in this builder
	 * 
	 * @return Set<String> is the instance for this ignorableExceptionCode set using this builder
	 */
	public Set<String> getIgnorableExceptionCode()
	{
		return ignorableExceptionCode;
	}

	public Map<String, String> getMappedExceptions()
	{
		return mappedExceptions;
	}

	public boolean isPartialMatch()
	{
		return isPartialMatch;
	}
}
