/*
 * Base reader exception whose message is the Error's "code : summary" text, then two spaces, then
 * the caller's message. It keeps the Error constant and an internal flag, and records the class,
 * method, file and line of a stack frame.
 */
package com.alrivo.source.errorHandling;

import com.alrivo.source.lib.exc.TransactionManagerException;

public class MSSqlException extends TransactionManagerException {
	Error errorCode;
	Boolean internalException;
	private static final long serialVersionUID = 6364524889611350696L;

	public MSSqlException(Error errCode, String msg, Boolean internalException) {
		super(errCode.toString()+"  "+msg);
		this.errorCode = errCode;
		this.internalException = internalException;
		this.setErrorMessage(errCode.toString()+"  "+msg);
		this.setComponentName("MSSqlReader");
		// frame [2] is the code that created this exception
		StackTraceElement e = Thread.currentThread().getStackTrace()[2];
        this.setClassName(e.getClassName());
        this.setMethodName(e.getMethodName());
        this.setFileName(e.getFileName());
        this.setLineNumber(e.getLineNumber());
	}

	/**
	 * Reads the constant's type on each call, so the result follows any later setType on that
	 * constant.
	 */
	public int getErrorCode() {
		return errorCode.getType();
	}

	public void setErrorCode(Error errorCode) {
		this.errorCode = errorCode;
	}
	
	public Boolean getInternalException() {
		return internalException;
	}

	public void setInternalException(Boolean internalException) {
		this.internalException = internalException;
	}

}
