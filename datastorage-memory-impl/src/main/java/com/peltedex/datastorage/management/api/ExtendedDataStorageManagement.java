package com.peltedex.datastorage.management.api;

import com.peltedex.datastorage.impl.common.MigrationContext;

/**
 * The management that a storage implementation offers beside DataStorageManagement: models with an
 * owner, table indexes and migration contexts.
 */
public interface ExtendedDataStorageManagement extends DataStorageManagement {

	EntrySpaceModel newEntrySpaceModel(String entrySpaceName, String owner);

	int createTableIndex(EntrySpaceModel model);

	MigrationContext getMigrationContext(String entrySpaceName);

	void updateMigrationContext(String entrySpaceName, MigrationContext migrationContext);

	PersistModelResult persistModel(EntrySpaceModel entrySpaceModel);
}
