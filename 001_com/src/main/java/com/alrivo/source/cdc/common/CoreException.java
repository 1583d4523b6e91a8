/*
 * Carries an error code object and builds both exception messages from its string form, leaving
 * the component name null.
 */
package com.alrivo.source.cdc.common;

import com.alrivo.source.lib.exc.TransactionManagerException;

public class CoreException extends TransactionManagerException {

	private static final long serialVersionUID = -4551551050044860768L;
	com.alrivo.common.errors.Error errorCode;

	public CoreException(com.alrivo.common.errors.Error errCode) {
		super(errCode.toString());
		this.errorCode = errCode;
		this.setErrorMessage(errCode.toString());
		this.setComponentName(null);
	}

	public CoreException(com.alrivo.common.errors.Error errCode, String errMsg) {
		// The exception message joins code and text with no separator, while the stored error
		// message puts " : " between them.
		super(errCode.toString() + errMsg);
		this.errorCode = errCode;
		this.setErrorMessage(errCode.toString() + " : " + errMsg);
		this.setComponentName(null);
	}

	@Override
	public int getErrorCode() {
		// Returns the numeric type held by the error code, not the code object itself.
		return this.errorCode.type;
	}

	public void setErrorCode(com.alrivo.common.errors.Error errCode) {
		this.errorCode = errCode;
	}

}
