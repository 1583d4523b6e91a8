/*
 * Supplies the decision overrider, returned as the raw interface type.
 */
package com.alrivo.exception;

public interface ExceptionDecisionOverrideProvider
{
	public ExceptionDecisionOverriderIntf getExceptionDecisionOverrider();
}
