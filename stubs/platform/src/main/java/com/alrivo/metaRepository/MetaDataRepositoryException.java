/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.metaRepository;

/**
 * A metadata repository operation failed or was refused.
 */
public class MetaDataRepositoryException extends Exception {
	private static final long serialVersionUID = 1L;

	public MetaDataRepositoryException(String message) {
		super(message);
	}

	public MetaDataRepositoryException(String message, Throwable cause) {
		super(message, cause);
	}
}
