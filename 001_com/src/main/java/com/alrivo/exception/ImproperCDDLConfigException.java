/*
 * Message-only checked exception; it is not an AdapterHaltableException subclass.
 */
package com.alrivo.exception;

public class ImproperCDDLConfigException extends Exception
{
	private static final long serialVersionUID = 1L;

	public ImproperCDDLConfigException(String msg)
	{
		super(msg);
	}
}
