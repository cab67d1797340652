/*
 * Unchecked exception for data storage failures. Its four constructors pass an optional message
 * and an optional cause straight to RuntimeException, so it can wrap a lower-level error.
 */
package com.peltedex.datastorage.api;

public class DataStorageRuntimeException extends RuntimeException {
	private static final long serialVersionUID = -297378505454129126L;

	public DataStorageRuntimeException() {
		super();
	}

	public DataStorageRuntimeException(final String message) {
		super(message);
	}

	public DataStorageRuntimeException(final Throwable cause) {
		super(cause);
	}

	public DataStorageRuntimeException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
