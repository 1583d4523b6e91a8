package com.alrivo.source.lib.exc;

/**
 * A trail file name that has no sequence number, or a trail file out of sequence.
 */
public class GGFileSequenceException extends Exception {

	private static final long serialVersionUID = 4511306530839283265L;

	public GGFileSequenceException(String msg) {
		super(msg);
	}

	public GGFileSequenceException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
