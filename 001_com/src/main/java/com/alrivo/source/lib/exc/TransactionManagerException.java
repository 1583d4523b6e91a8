package com.alrivo.source.lib.exc;

/**
 * Base of the reader exceptions. Besides the message it carries an error message and where the
 * error was raised (component, class, method, file and line), which subclasses fill in.
 */
public class TransactionManagerException extends Exception {

	private static final long serialVersionUID = -2127094462405781391L;

	private String errorMessage;
	private String componentName;
	private String className;
	private String methodName;
	private String fileName;
	private int lineNumber;
	private com.alrivo.common.errors.Error genericErrorCode;

	/**
	 * The error message starts equal to the message.
	 */
	public TransactionManagerException(String msg) {
		super(msg);
		this.errorMessage = msg;
	}

	public TransactionManagerException(String msg, Exception cause) {
		super(msg, cause);
		this.errorMessage = msg;
	}

	/**
	 * The type of the generic error code, or 0 when none is set. Subclasses holding their own
	 * error enum override this.
	 */
	public int getErrorCode() {
		return genericErrorCode == null ? 0 : genericErrorCode.type;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public void setGenericErrorCode(com.alrivo.common.errors.Error genericErrorCode) {
		this.genericErrorCode = genericErrorCode;
	}

	public void setComponentName(String componentName) {
		this.componentName = componentName;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setLineNumber(int lineNumber) {
		this.lineNumber = lineNumber;
	}
}
