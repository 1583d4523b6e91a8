/*
 * Given the handler's ignored or non-ignored verdict, returns the result whose processException is
 * then run.
 */
package com.alrivo.exception;

public interface ExceptionDecisionOverriderIntf<Type>
{
	public ExceptionEvaluationResult<Type> overrideDecision(IgnoredException<Type> exp);
	public ExceptionEvaluationResult<Type> overrideDecision(NonIgnoredException<Type> exp);
}
