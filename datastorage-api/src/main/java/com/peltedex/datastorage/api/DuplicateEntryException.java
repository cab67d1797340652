package com.peltedex.datastorage.api;

/**
 * Thrown by persist when a new entry or sub entry has a key that is already stored.
 */
public class DuplicateEntryException extends DataStorageException {
	private static final long serialVersionUID = 1L;

	public DuplicateEntryException(String message) {
		super(message);
	}
}
