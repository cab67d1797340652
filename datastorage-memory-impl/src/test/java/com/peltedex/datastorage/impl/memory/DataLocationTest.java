/*
 * Tests how an entry space whose model names the location tag "region" gets opened: bound to a
 * tag, left unbound, or refused. Each test builds its storage and models through StorageFixture,
 * and the location service decides the region a tag value maps to. A bound space is expected to
 * filter what it shows rather than to split the data, since an untagged view still counts every
 * entry.
 */
package com.peltedex.datastorage.impl.memory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.peltedex.datastorage.api.DataStorage;
import com.peltedex.datastorage.api.DataStorageRuntimeException;
import com.peltedex.datastorage.api.Entry;
import com.peltedex.datastorage.api.EntrySpace;
import com.peltedex.datastorage.api.QueryResultEntry;
import com.peltedex.datastorage.api.Tag;
import com.peltedex.datastorage.api.ValueType;
import com.peltedex.datastorage.impl.common.MockedDistributedEventManager;
import com.peltedex.datastorage.impl.memory.StorageFixture.SwitchedContext;
import com.peltedex.datastorage.plugin.api.DataLocationService;

import java.util.Collections;

import org.junit.Test;

public class DataLocationTest {

	/** A located space opened with its tag in the local region sees only entries, and sub entries, carrying that tag; an admin may open it untagged. */
	@Test
	public void localRegionTagBindsTheSpace() throws Exception {
		// Opening with the cn tag works below, so the test expects this default storage to place
		// cn in the local region.
		DataStorage storage = StorageFixture.newStorage();
		EntrySpace untagged = StorageFixture.persistAndOpen(storage,
				StorageFixture.newModel(storage, "located", ValueType.STRING, ValueType.INT, "region"));
		// Opened without a tag, the space has no key locate tag, and the entry stored through it
		// carries none.
		assertNull(untagged.getKeyLocateTag());
		store(storage, untagged, "untagged", 1);
		Tag cn = storage.newTag("region", "cn");
		// store receives its own cn-bound space; the entry and sub entry added through it are the
		// ones the bound reads below must find.
		store(storage, storage.getEntrySpace("located", cn), "tagged", 2);

		EntrySpace bound = storage.getEntrySpace("located", cn);
		// The bound space keeps the very Tag object it was opened with, not an equal copy.
		assertSame(cn, bound.getKeyLocateTag());
		assertNull(bound.getEntry("untagged"));
		assertNotNull(bound.getEntry("tagged"));
		int found = 0;
		// Counting hits checks that there is exactly one, not merely that every hit has the key
		// tagged.
		for (QueryResultEntry result : bound.createEntryQuery().execute()) {
			assertEquals("tagged", result.getEntry().getStringKey());
			found++;
		}
		assertEquals(1, found);
		found = 0;
		// Sub entry hits report their parent; the sub entry under the untagged parent must be left
		// out.
		for (QueryResultEntry result : bound.createSubEntryQuery().execute()) {
			assertEquals("tagged", result.getParentEntry().getStringKey());
			found++;
		}
		assertEquals(1, found);
		// Opened without a tag, the space counts both entries, so binding filters reads and
		// removes nothing from the store.
		assertEquals(2, storage.getEntrySpace("located").createEntryQuery().count());
	}

	/** Without a location service (the JNDI factory's storage) a located space opens unbound. */
	@Test
	public void withoutLocationServiceTheSpaceOpensUnbound() {
		DataStorage storage = DataStorageJndiImplFactory.getInstance();
		// The model has no sub key type, and although a cn tag is passed when opening, the
		// assertion below expects no key locate tag.
		EntrySpace space = StorageFixture.persistAndOpen(storage,
				StorageFixture.newModel(storage, "locatedWithoutService", ValueType.STRING, null, "region"),
				storage.newTag("region", "cn"));
		assertNotNull(space);
		assertNull(space.getKeyLocateTag());
	}

	/** A non-admin opening a located space without its tag, and a tag in a remote region, are refused. */
	@Test
	public void nonAdminWithoutTagAndRemoteRegionAreRefused() {
		SwitchedContext context = new SwitchedContext("tester");
		// All flags are on so that the model can be created and persisted; admin alone is dropped
		// before the refusals are checked.
		context.read = true;
		context.write = true;
		context.admin = true;
		DataStorageImpl storage = StorageFixture.newStorage(context, new MockedDistributedEventManager(),
				new DataLocationService() {
					@Override
					public String getLocalName(String tagName, String tagValue) {
						// Maps every tag value to the region "US", which the test expects to count
						// as remote.
						return "US";
					}
				});
		storage.getDataStorageManagement().persist(StorageFixture.newModel(storage, "located", ValueType.STRING, null, "region"));
		context.admin = false;
		try {
			// Without admin rights, opening a located space untagged is expected to throw
			// DataStorageRuntimeException.
			storage.getEntrySpace("located");
			fail("a non-admin opened a located space without its tag");
		} catch (DataStorageRuntimeException e) {
		}
		try {
			// A remote region is refused with UnsupportedOperationException instead, so the two
			// refusals are told apart by their exception type.
			storage.getEntrySpace("located", storage.newTag("region", "us"));
			fail("a space was opened in a remote region");
		} catch (UnsupportedOperationException e) {
		}
	}

	/**
	 * Adds an entry with no values and one sub entry under it, then persists the space through the
	 * storage as a one-element list.
	 */
	private static void store(DataStorage storage, EntrySpace space, String key, int subKey) throws Exception {
		Entry entry = space.newEntry(key);
		space.addEntry(entry);
		// The sub entry is built from the parent object before any persist, so the parent does not
		// have to be stored first.
		space.addEntry(space.newEntry(entry, subKey));
		storage.persist(Collections.<EntrySpace>singletonList(space));
	}
}
