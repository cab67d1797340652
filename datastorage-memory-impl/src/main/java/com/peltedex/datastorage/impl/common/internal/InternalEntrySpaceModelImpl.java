package com.peltedex.datastorage.impl.common.internal;

import com.peltedex.datastorage.common.InternalEntrySpaceModel;
import com.peltedex.datastorage.impl.common.EntrySpaceModelImpl;
import com.peltedex.datastorage.management.api.EntrySpaceModel;

/**
 * The entry space model as the storage caches it, with the version it was last stored at.
 */
public class InternalEntrySpaceModelImpl extends EntrySpaceModelImpl implements InternalEntrySpaceModel {
	private static final long serialVersionUID = 1L;

	private long latestVersion;

	public InternalEntrySpaceModelImpl(String name, String owner) {
		super(name, owner);
	}

	public InternalEntrySpaceModelImpl(EntrySpaceModel entrySpaceModel) {
		super(entrySpaceModel);
	}

	@Override
	public void setLatestVersion(long latestVersion) {
		this.latestVersion = latestVersion;
	}
}
