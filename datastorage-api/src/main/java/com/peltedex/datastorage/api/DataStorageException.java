package com.peltedex.datastorage.api;

/**
 * Checked base of the exceptions that persisting declares; all four constructors pass straight to
 * Exception.
 */
public class DataStorageException extends Exception {
	private static final long serialVersionUID = 1L;

	public DataStorageException() {
		super();
	}

	public DataStorageException(String message, Throwable cause) {
		super(message, cause);
	}

	public DataStorageException(String message) {
		super(message);
	}

	public DataStorageException(Throwable cause) {
		super(cause);
	}
}
