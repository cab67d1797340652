package com.peltedex.datastorage.impl.memory;

import com.peltedex.datastorage.api.DataStorage;
import com.peltedex.datastorage.api.EntrySpace;
import com.peltedex.datastorage.api.Tag;
import com.peltedex.datastorage.api.ValueType;
import com.peltedex.datastorage.api.mock.DataStorageMockFactory;
import com.peltedex.datastorage.common.DistributedEventManager;
import com.peltedex.datastorage.common.TagModelManager;
import com.peltedex.datastorage.impl.common.DataStorageSecurityContext;
import com.peltedex.datastorage.impl.common.MockedLockManagerImpl;
import com.peltedex.datastorage.impl.common.TagModelManagerFactory;
import com.peltedex.datastorage.management.api.DataStorageManagement;
import com.peltedex.datastorage.management.api.EntrySpaceModel;
import com.peltedex.datastorage.management.api.TagModel;
import com.peltedex.datastorage.management.impl.memory.DataStorageManagementImpl;
import com.peltedex.datastorage.plugin.api.DataLocationService;

/**
 * Storages and models for the tests. The build sets the available tags "tenant" and "region", and
 * "region" as the data location tag.
 */
final class StorageFixture {

	private StorageFixture() {
	}

	/**
	 * A new storage from the Spring factory.
	 */
	static DataStorage newStorage() {
		return DataStorageMockFactory.getDataStorageClient();
	}

	/**
	 * A storage built as DataStorageMockFactory builds one, with the given context, event manager
	 * and location service, and the tags "tenant" and "region" ("region" locates).
	 */
	static DataStorageImpl newStorage(DataStorageSecurityContext securityContext, DistributedEventManager eventManager,
			DataLocationService locationService) {
		MockedLockManagerImpl lockManager = new MockedLockManagerImpl();
		TagModelManager tagModelManager = TagModelManagerFactory.getInstance()
				.createTagModelManager(new String[] { "tenant", "region" }, new String[] { "region" });
		DataStorageImpl storage = new DataStorageImpl(securityContext, lockManager, eventManager, tagModelManager,
				locationService);
		storage.setDataStorageManagement(new DataStorageManagementImpl(lockManager, eventManager, tagModelManager));
		return storage;
	}

	/**
	 * Grants each kind of access only while its flag is set.
	 */
	static final class SwitchedContext extends DataStorageSecurityContext {
		boolean read;
		boolean write;
		boolean admin;

		SwitchedContext(String gaid) {
			super(gaid);
		}

		@Override
		protected boolean hasReadAccess(String owner, String entrySpaceName) {
			return read;
		}

		@Override
		protected boolean hasWriteAccess(String owner, String entrySpaceName) {
			return write;
		}

		@Override
		protected boolean hasAdministrativeAccess() {
			return admin;
		}
	}

	/**
	 * A model, not yet persisted, with an entry model keyed by keyType, a sub entry model keyed by
	 * subKeyType unless it is null, and the named tags.
	 */
	static EntrySpaceModel newModel(DataStorage storage, String name, ValueType keyType, ValueType subKeyType,
			String... tagNames) {
		DataStorageManagement management = storage.getDataStorageManagement();
		EntrySpaceModel model = management.newEntrySpaceModel(name);
		model.newEntryModel(keyType);
		if (subKeyType != null) {
			model.newSubEntryModel(subKeyType);
		}
		TagModel[] tagModels = new TagModel[tagNames.length];
		for (int i = 0; i < tagNames.length; i++) {
			tagModels[i] = management.newTagModel(tagNames[i]);
		}
		model.setTagModels(tagModels);
		return model;
	}

	/**
	 * Persists the model and opens its space with the tags.
	 */
	static EntrySpace persistAndOpen(DataStorage storage, EntrySpaceModel model, Tag... tags) {
		storage.getDataStorageManagement().persist(model);
		return storage.getEntrySpace(model.getName(), tags);
	}
}
