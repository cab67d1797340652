package com.peltedex.datastorage.impl.memory;

import com.peltedex.datastorage.impl.common.DataStorageSecurityContext;
import com.peltedex.datastorage.management.api.EntrySpaceModel;

/**
 * This security context will always grant read/write and administrative access.
 */
public class TestDataStorageSecurityContext extends DataStorageSecurityContext {

	/**
	 * Creates the context; the argument is passed on to the parent context.
	 * 
	 * @param gaid value handed to the parent context
	 */
	public TestDataStorageSecurityContext(String gaid) {
		super(gaid);
	}

	/**
	 * Does nothing.
	 */
	public void validateReadAccess(EntrySpaceModel entrySpaceModel) {
	}

	/**
	 * Does nothing.
	 */
	public void validateWriteAccess(EntrySpaceModel entrySpaceModel) {
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @return true
	 */	
	@Override
	public boolean isAdmin() {
		// This reports administrator status for every context, whatever value was given to the
		// constructor.
		return true;
	}

	/**
	 * Does nothing.
	 */
	public void validateAdministrativeAccess() {
	}

	/**
	 * Always returns true.
	 */
	protected boolean hasReadAccess(String owner, String entrySpaceName) {
		// Access is granted for any owner and entry space name, including null.
		return true;
	}

	/**
	 * Always returns true.
	 */
	protected boolean hasWriteAccess(String owner, String entrySpaceName) {
		// Access is granted for any owner and entry space name, including null.
		return true;
	}

	/**
	 * Always returns true.
	 */
	protected boolean hasAdministrativeAccess() {
		return true;
	}
}
