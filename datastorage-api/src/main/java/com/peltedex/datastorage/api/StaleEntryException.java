/*
 * Declared by the persist methods of DataStorage and EntrySpace; its constructors forward an
 * optional message and cause to DataStorageException.
 */
package com.peltedex.datastorage.api;

public class StaleEntryException extends DataStorageException {
	private static final long serialVersionUID = 1L;

	public StaleEntryException() {
	}

	public StaleEntryException(String message, Throwable cause) {
		super(message, cause);
	}

	public StaleEntryException(String message) {
		super(message);
	}

	public StaleEntryException(Throwable cause) {
		super(cause);
	}

}
