/*
 * Holds a recorded Exception and two sticky flags in volatile atomic fields, so one thread can
 * read what another thread wrote.
 */
package com.alrivo.source.errorHandling;

import java.util.concurrent.atomic.AtomicBoolean;

public class ExceptionDetailsofThread {

	private volatile AtomicBoolean atomicExceptionFlag = new AtomicBoolean(false);
	private volatile AtomicBoolean atomicNoRestartFlag = new AtomicBoolean(false);
	private volatile Exception mssqlException = null;

	// Once the flag is set it stays set
	public void setAtomicNoRestartFlag(AtomicBoolean atomicNoRestartFlag) {
		// Copies the passed flag's value, not the object: a true argument turns this flag on, and
		// later calls, true or false, leave it on.
		if (!this.atomicNoRestartFlag.get()) {
			this.atomicNoRestartFlag.set(atomicNoRestartFlag.get());
		}
	}

	// Once the flag is set it stays set
	public void setAtomicExceptionFlag(AtomicBoolean atomicExceptionFlag) {
		if (!this.atomicExceptionFlag.get()) {
			this.atomicExceptionFlag.set(atomicExceptionFlag.get());
		}
	}

	public AtomicBoolean getAtomicExceptionFlag() {
		return this.atomicExceptionFlag;
	}

	public AtomicBoolean getAtomicNoRestartFlag() {
		return this.atomicNoRestartFlag;
	}

	public void setMssqlException(Exception mssqlException) {
		this.mssqlException = mssqlException;
	}

	public Exception getMssqlException() {
		return mssqlException;
	}
}
