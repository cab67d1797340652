package com.peltedex.datastorage.management.impl;

import com.peltedex.datastorage.impl.common.DataStorageSecurityContext;
import com.peltedex.datastorage.management.api.DataStorageManagement;
import com.peltedex.datastorage.management.api.EntrySpaceModel;
import com.peltedex.datastorage.management.api.ExtendedDataStorageManagement;
import com.peltedex.datastorage.management.api.TagModel;

/**
 * Checks each call against the security context before it reaches the management: administrative
 * access to create a model, read access to get one, write access to persist one. New models are
 * owned by the context's gaid.
 */
public class SecuredDataStorageManagementImpl implements DataStorageManagement {

	private final ExtendedDataStorageManagement dataStorageManagement;
	private final DataStorageSecurityContext securityContext;

	public SecuredDataStorageManagementImpl(ExtendedDataStorageManagement dataStorageManagement,
			DataStorageSecurityContext securityContext) {
		this.dataStorageManagement = dataStorageManagement;
		this.securityContext = securityContext;
	}

	@Override
	public EntrySpaceModel newEntrySpaceModel(String name) {
		securityContext.validateAdministrativeAccess();
		return dataStorageManagement.newEntrySpaceModel(name, securityContext.getGaid());
	}

	@Override
	public EntrySpaceModel getEntrySpaceModel(String entrySpaceName) {
		EntrySpaceModel entrySpaceModel = dataStorageManagement.getEntrySpaceModel(entrySpaceName);
		if (entrySpaceModel != null) {
			securityContext.validateReadAccess(entrySpaceModel);
		}
		return entrySpaceModel;
	}

	@Override
	public void persist(EntrySpaceModel model) {
		securityContext.validateWriteAccess(model);
		dataStorageManagement.persist(model);
	}

	@Override
	public TagModel newTagModel(String tagName) {
		return dataStorageManagement.newTagModel(tagName);
	}
}
