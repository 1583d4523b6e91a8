/*
 * Base of the ignored and non-ignored outcomes: it holds the callback, context and payload,
 * processException reports the outcome to the callback, and transformException yields the opposite
 * outcome with the same data.
 */
package com.alrivo.exception;

public abstract class ExceptionEvaluationResult<Type>
{
	protected ExceptionHandlerCallback<Type> handler;
	protected Object exceptionPayload;
	protected Type contextObject;
	protected boolean isIgnored;

	public ExceptionEvaluationResult(ExceptionHandlerCallback<Type> handler, Type contextObject, Object exceptionPayload)
	{
		this.handler = handler;
		this.exceptionPayload = exceptionPayload;
		this.contextObject = contextObject;
		this.isIgnored = false;
	}

	public ExceptionEvaluationResult(ExceptionEvaluationResult<Type> exception)
	{
		this.handler = exception.handler;
		this.exceptionPayload = exception.exceptionPayload;
		this.contextObject = exception.contextObject;
		// The copy constructor keeps handler, context and payload but always resets the flag to
		// false.
		this.isIgnored = false;
	}

	public abstract ExceptionEvaluationResult<Type> transformException();

	public abstract void processException();

	public boolean isIgnored()
	{
		return isIgnored;
	}
}
