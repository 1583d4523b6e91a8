/*
 * Ignored outcome: processing calls the callback's onIgnoredException with the stored context and
 * payload.
 */
package com.alrivo.exception;

public class IgnoredException<Type> extends ExceptionEvaluationResult<Type>
{

	public IgnoredException(ExceptionHandlerCallback<Type> handler, Type contextObject, Object exceptionPayload)
	{
		super(handler, contextObject, exceptionPayload);
		// Set after super, which initializes the flag to false.
		this.isIgnored = true;
	}

	@Override
	public ExceptionEvaluationResult<Type> transformException()
	{
		// A new object is returned; this one stays ignored.
		return new NonIgnoredException<Type>(handler, contextObject, exceptionPayload);
	}

	@Override
	public void processException()
	{
		handler.onIgnoredException(contextObject, exceptionPayload);
	}

}
