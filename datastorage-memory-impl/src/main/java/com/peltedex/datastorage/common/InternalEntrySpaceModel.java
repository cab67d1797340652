package com.peltedex.datastorage.common;

import com.peltedex.datastorage.management.api.EntrySpaceModel;

/**
 * The entry space model as the storage keeps it, with the version it was last stored at.
 */
public interface InternalEntrySpaceModel extends EntrySpaceModel {

	void setLatestVersion(long latestVersion);
}
