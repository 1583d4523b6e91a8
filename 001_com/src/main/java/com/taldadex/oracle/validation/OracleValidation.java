/*
 * Single-method callback that runs one check, failing only by throwing.
 */
package com.taldadex.oracle.validation;

@FunctionalInterface
public interface OracleValidation
{
	void validate();
}
