/*
 * Entry point that hands out entry spaces by name, optionally with tags, creates tags, persists
 * several spaces in one call and removes entries by tag.
 */
package com.peltedex.datastorage.api;

import com.peltedex.datastorage.management.api.DataStorageManagement;

import java.util.List;

public interface DataStorage {
	@Deprecated
	DataStorageManagement getDataStorageManagement();

	EntrySpace getEntrySpace(String name);

	void persist(List<EntrySpace> entrySpaces) throws DuplicateEntryException, StaleEntryException;

	Tag newTag(String name, String value);

	EntrySpace getEntrySpace(String name, Tag... tags);

	void removeEntries(Tag... tags);
}
