/*
 * Column-mapping failure built on TransactionManagerException, optionally tagged with an error
 * code. The two code-taking constructors without a cause prefix the code's text to the message and
 * also record the component name and the caller's class, method, file and line.
 */
package com.alrivo.exception;

import com.alrivo.source.lib.exc.TransactionManagerException;

public class ColumnMapException extends TransactionManagerException
{

	private Error errorCode;
	private static final long serialVersionUID = 6364524889611350696L;

	public ColumnMapException(String msg)
	{
		super(msg, null);
	}

	public ColumnMapException(String msg, Exception exp)
	{
		super(msg, exp);
	}
	public ColumnMapException(final Error errCode, String msg, Exception exp) {
		super(errCode.toString() + "  " + msg, exp);
		errorCode = errCode;
	}
	
	public ColumnMapException(final Error errCode, String msg) {
		super(errCode.toString() + "  " + msg);
		errorCode = errCode;
		super.setErrorMessage(errCode.toString() + "  " + msg);
		this.setComponentName("TargetWriter");
		// Index 2 skips the getStackTrace frame and this constructor, leaving the code that
		// created the exception.
		StackTraceElement frame = Thread.currentThread().getStackTrace()[2];
		this.setClassName(frame.getClassName());
		this.setMethodName(frame.getMethodName());
		this.setFileName(frame.getFileName());
		this.setLineNumber(frame.getLineNumber());
	}
	
	public ColumnMapException(final com.alrivo.common.errors.Error errCode, String msg) {
		super(errCode.toString() + "  " + msg);
		// This constructor stores the code through setGenericErrorCode, leaving errorCode null, so
		// getErrorCode returns 0 for it.
		this.setGenericErrorCode(errCode);
		super.setErrorMessage(errCode.toString() + "  " + msg);
		this.setComponentName("TargetWriter");
		StackTraceElement frame = Thread.currentThread().getStackTrace()[2];
		this.setClassName(frame.getClassName());
		this.setMethodName(frame.getMethodName());
		this.setFileName(frame.getFileName());
		this.setLineNumber(frame.getLineNumber());
	}
	
	@Override
	public int getErrorCode()
	{
	   // A message-only exception likewise has no code and reports 0.
	   if (errorCode == null)
		  return 0;
	   return this.errorCode.getType();
	}
	
	public void setErrorCode(Error errCode) {
		this.errorCode = errCode;
	}
	
}
