/*
 * Non-ignored outcome: processing calls the callback's onNonIgnoredException with the stored
 * context and payload.
 */
package com.alrivo.exception;

public class NonIgnoredException<Type> extends ExceptionEvaluationResult<Type>
{

	public NonIgnoredException(ExceptionHandlerCallback<Type> handler, Type contextObject, Object exceptionPayload)
	{
		super(handler, contextObject, exceptionPayload);
		this.isIgnored = false;
	}

	@Override
	public ExceptionEvaluationResult<Type> transformException()
	{
		// Returns a new ignored outcome with the same data, leaving this one unchanged.
		return new IgnoredException<Type>(handler, contextObject, exceptionPayload);
	}

	@Override
	public void processException()
	{
		handler.onNonIgnoredException(contextObject, exceptionPayload);
	}
}
