/*
 * Tests tags: values stamped on entries when a space is opened with them, then used to remove
 * entries across spaces and to find models. Each test builds a fresh storage. Two take it from
 * StorageFixture; the third builds a DataStorageManagementImpl with its own tag model manager. The
 * helpers store one entry per call through a space opened with the given tags. They collect a
 * space's keys as a set, so the assertions do not depend on query order.
 */
package com.peltedex.datastorage.impl.memory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.peltedex.datastorage.api.DataStorage;
import com.peltedex.datastorage.api.DataStorageRuntimeException;
import com.peltedex.datastorage.api.EntrySpace;
import com.peltedex.datastorage.api.QueryResultEntry;
import com.peltedex.datastorage.api.Tag;
import com.peltedex.datastorage.api.ValueType;
import com.peltedex.datastorage.common.TagModelManager;
import com.peltedex.datastorage.impl.common.MockedDistributedEventManager;
import com.peltedex.datastorage.impl.common.MockedLockManagerImpl;
import com.peltedex.datastorage.impl.common.TagImpl;
import com.peltedex.datastorage.impl.common.TagModelManagerFactory;
import com.peltedex.datastorage.management.api.EntrySpaceModel;
import com.peltedex.datastorage.management.api.TagModel;
import com.peltedex.datastorage.management.impl.memory.DataStorageManagementImpl;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

public class TagTest {

	/** Spaces opened with tags stamp them on their entries; removeEntries removes those carrying all given tags. */
	@Test
	public void removeEntriesRemovesEntriesCarryingAllTags() throws Exception {
		DataStorage storage = StorageFixture.newStorage();
		// "orders" carries both tags and "users" only "tenant", so removal must work across spaces
		// with different tag sets.
		storage.getDataStorageManagement().persist(StorageFixture.newModel(storage, "orders", ValueType.STRING, null, "tenant", "region"));
		storage.getDataStorageManagement().persist(StorageFixture.newModel(storage, "users", ValueType.STRING, null, "tenant"));
		Tag tenantA = storage.newTag("tenant", "a");
		Tag regionEu = storage.newTag("region", "eu");
		// The three orders cover each mix: both tags match the later removal, only the tenant
		// matches, or only the region matches.
		store(storage, "orders", "a-eu", tenantA, regionEu);
		store(storage, "orders", "a-us", tenantA, storage.newTag("region", "us"));
		store(storage, "orders", "b-eu", storage.newTag("tenant", "b"), regionEu);
		store(storage, "users", "a", tenantA);

		// Only entries carrying all the given tags are removed, so only "a-eu" goes. "a-us" and
		// "b-eu" each carry just one of the two, and "users" has no region tag at all.
		storage.removeEntries(tenantA, regionEu);
		assertEquals(keys("a-us", "b-eu"), keys(storage, "orders"));
		assertEquals(keys("a"), keys(storage, "users"));

		// With the tenant tag alone, "a-us" in orders and "a" in users both match and go.
		storage.removeEntries(tenantA);
		assertEquals(keys("b-eu"), keys(storage, "orders"));
		assertEquals(keys(), keys(storage, "users"));
	}

	/** A tag name outside the available tags, and opening a space with a tag it does not have, are refused. */
	@Test
	public void foreignTagsAreRefused() {
		DataStorage storage = StorageFixture.newStorage();
		try {
			storage.newTag("colour", "red");
			fail("a tag name outside datastorage.availableTags was accepted");
		} catch (DataStorageRuntimeException e) {
		}
		StorageFixture.persistAndOpen(storage, StorageFixture.newModel(storage, "users", ValueType.STRING, null, "tenant"));
		try {
			// "region" is an available tag, so newTag succeeds. "users" was defined with "tenant"
			// only, so opening it with "region" must fail.
			storage.getEntrySpace("users", storage.newTag("region", "eu"));
			fail("a space was opened with a tag that is not one of its tags");
		} catch (DataStorageRuntimeException e) {
		}
	}

	/** The management finds a persisted model by the name of one of its tags. */
	@Test
	public void managementFindsModelsByTag() {
		// A manager that knows only "tenant", with null for the data location tags, is enough when
		// the management is used alone.
		TagModelManager tagModelManager = TagModelManagerFactory.getInstance().createTagModelManager(new String[] { "tenant" }, null);
		DataStorageManagementImpl management = new DataStorageManagementImpl(new MockedLockManagerImpl(),
				new MockedDistributedEventManager(), tagModelManager);
		EntrySpaceModel model = management.newEntrySpaceModel("users", "owner");
		model.newEntryModel(ValueType.STRING);
		model.setTagModels(new TagModel[] { management.newTagModel("tenant") });
		management.persist(model);
		// The model was defined with the tag name only, so the value "a" plays no part and the
		// match is on the name "tenant".
		List<EntrySpaceModel> models = management.getEntrySpaceModels(new TagImpl("tenant", "a"));
		assertEquals(1, models.size());
		assertEquals("users", models.get(0).getName());
	}

	/**
	 * Opens the space with the tags so the new entry is stamped with them, then persists through
	 * the storage rather than the space.
	 */
	private static void store(DataStorage storage, String space, String key, Tag... tags) throws Exception {
		EntrySpace entrySpace = storage.getEntrySpace(space, tags);
		entrySpace.addEntry(entrySpace.newEntry(key));
		storage.persist(Collections.<EntrySpace>singletonList(entrySpace));
	}

	/**
	 * Reads through a space opened with no tags. The assertions rely on this read returning the
	 * entries whatever tags they carry.
	 */
	private static Set<String> keys(DataStorage storage, String space) {
		Set<String> keys = new HashSet<String>();
		for (QueryResultEntry result : storage.getEntrySpace(space).createEntryQuery().execute()) {
			keys.add(result.getEntry().getStringKey());
		}
		return keys;
	}

	private static Set<String> keys(String... keys) {
		return new HashSet<String>(Arrays.asList(keys));
	}
}
