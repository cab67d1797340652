package com.peltedex.datastorage.impl.common;

import com.peltedex.datastorage.api.DataStorageRuntimeException;
import com.peltedex.datastorage.management.api.EntrySpaceModel;

/**
 * Decides what the caller with this gaid may do with entry space models. Subclasses answer the
 * three access checks; the validate methods throw DataStorageRuntimeException where a check
 * answers false.
 */
public abstract class DataStorageSecurityContext {

	private final String gaid;

	public DataStorageSecurityContext(String gaid) {
		this.gaid = gaid;
	}

	/**
	 * The id of the caller, which owns the entry space models it creates.
	 */
	public String getGaid() {
		return gaid;
	}

	protected abstract boolean hasReadAccess(String owner, String entrySpaceName);

	protected abstract boolean hasWriteAccess(String owner, String entrySpaceName);

	protected abstract boolean hasAdministrativeAccess();

	public boolean isAdmin() {
		return hasAdministrativeAccess();
	}

	public void validateReadAccess(EntrySpaceModel entrySpaceModel) {
		if (!hasReadAccess(entrySpaceModel.getOwner(), entrySpaceModel.getName())) {
			throw new DataStorageRuntimeException(String.format("No read access to entry space \"%s\"",
					entrySpaceModel.getName()));
		}
	}

	public void validateWriteAccess(EntrySpaceModel entrySpaceModel) {
		if (!hasWriteAccess(entrySpaceModel.getOwner(), entrySpaceModel.getName())) {
			throw new DataStorageRuntimeException(String.format("No write access to entry space \"%s\"",
					entrySpaceModel.getName()));
		}
	}

	public void validateAdministrativeAccess() {
		if (!hasAdministrativeAccess()) {
			throw new DataStorageRuntimeException("No administrative access");
		}
	}
}
