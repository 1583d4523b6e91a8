/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.common.exc;

/**
 * Signals the state of a record source: no record available yet, or end of the data source.
 */
public class RecordException extends Exception {
	private static final long serialVersionUID = 1L;

	public enum Type {
		NO_RECORD, END_OF_DATASOURCE
	}

	private final Type type;
	private String errMsg;

	public RecordException(Type type) {
		super(type.name());
		this.type = type;
	}

	public Type type() {
		return type;
	}

	public RecordException errMsg(String errMsg) {
		this.errMsg = errMsg;
		return this;
	}

	@Override
	public String getMessage() {
		return errMsg != null ? errMsg : super.getMessage();
	}
}
