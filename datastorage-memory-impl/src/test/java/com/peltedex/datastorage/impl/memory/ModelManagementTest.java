/*
 * Tests the management side of the in-memory storage: defining entry space models through
 * DataStorageManagement, persisting them and reading them back by name. Each test builds its own
 * storage through StorageFixture, so no model carries over between tests. The tests check three
 * things. A persisted model keeps its id when persisted again. Invalid definitions raise
 * DataStorageRuntimeException. A model read back is a separate copy, and its edits reach the
 * stored model only when persist is called on it.
 */
package com.peltedex.datastorage.impl.memory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.peltedex.datastorage.api.DataStorage;
import com.peltedex.datastorage.api.DataStorageRuntimeException;
import com.peltedex.datastorage.api.ValueType;
import com.peltedex.datastorage.impl.common.TagModelImpl;
import com.peltedex.datastorage.management.api.DataStorageManagement;
import com.peltedex.datastorage.management.api.EntryModel;
import com.peltedex.datastorage.management.api.EntrySpaceModel;

import org.junit.Test;

public class ModelManagementTest {

	/** A model is persisted, read back with its id and owner, changed and persisted again. */
	@Test
	public void modelIsPersistedReadBackAndUpdated() {
		DataStorage storage = StorageFixture.newStorage();
		DataStorageManagement management = storage.getDataStorageManagement();
		// The model gets a STRING-keyed sub entry model and the tag "tenant", which the build
		// lists among the available tags.
		EntrySpaceModel model = StorageFixture.newModel(storage, "orders", ValueType.LONG, ValueType.STRING, "tenant");
		model.getEntryModel().addIndexAttribute("amount", ValueType.DOUBLE);
		model.getEntryModel().setTTL(60L);
		management.persist(model);

		EntrySpaceModel read = management.getEntrySpaceModel("orders");
		assertNotNull(read.getId());
		// No owner is passed to newEntrySpaceModel here, so the expected owner comes from the
		// storage that built the model.
		assertEquals("test", read.getOwner());
		assertEquals(ValueType.LONG, read.getEntryModel().getKeyType());
		assertEquals(ValueType.STRING, read.getSubEntryModel().getKeyType());
		assertEquals(ValueType.DOUBLE, read.getEntryModel().getIndexAttributeModel("amount").getType());
		assertEquals(60L, read.getEntryModel().getTTL());
		assertEquals("tenant", read.getTagModels()[0].getName());

		read.getEntryModel().setTTL(120L);
		read.getSubEntryModel().addIndexAttribute("rank", ValueType.INT);
		// The second persist updates the stored model instead of adding one. The id must stay the
		// same, and the earlier "amount" index must survive next to the new "rank" index.
		management.persist(read);

		EntrySpaceModel again = management.getEntrySpaceModel("orders");
		assertEquals(read.getId(), again.getId());
		assertEquals(120L, again.getEntryModel().getTTL());
		assertEquals(ValueType.INT, again.getSubEntryModel().getIndexAttributeModel("rank").getType());
		assertNotNull(again.getEntryModel().getIndexAttributeModel("amount"));
	}

	/** Unknown tags (asked for or set by hand), a second entry or sub entry model, and a sub entry model first are refused. */
	@Test
	public void invalidModelDefinitionsAreRefused() {
		DataStorage storage = StorageFixture.newStorage();
		DataStorageManagement management = storage.getDataStorageManagement();
		try {
			// newTagModel accepts only the tag names the build makes available, "tenant" and
			// "region".
			management.newTagModel("unknown");
			fail("a tag outside the available tags was accepted");
		} catch (DataStorageRuntimeException e) {
		}
		EntrySpaceModel tagged = management.newEntrySpaceModel("tagged");
		tagged.newEntryModel(ValueType.STRING);
		// TagModelImpl is built directly to get past the name check in newTagModel, so the refusal
		// must come from persist itself.
		tagged.setTagModels(new TagModelImpl("unknown", false));
		try {
			management.persist(tagged);
			fail("a model with an unavailable tag was persisted");
		} catch (DataStorageRuntimeException e) {
		}
		// A refused persist must leave no model behind under the name.
		assertNull(management.getEntrySpaceModel("tagged"));

		EntrySpaceModel model = management.newEntrySpaceModel("refusals");
		try {
			// The entry model must exist first, so a sub entry model on an empty model is refused.
			model.newSubEntryModel(ValueType.STRING);
			fail("a sub entry model was registered before the entry model");
		} catch (DataStorageRuntimeException e) {
		}
		model.newEntryModel(ValueType.STRING);
		try {
			// A model holds at most one entry model and one sub entry model. A second call is
			// refused even with a different key type.
			model.newEntryModel(ValueType.INT);
			fail("a second entry model was registered");
		} catch (DataStorageRuntimeException e) {
		}
		model.newSubEntryModel(ValueType.INT);
		try {
			model.newSubEntryModel(ValueType.LONG);
			fail("a second sub entry model was registered");
		} catch (DataStorageRuntimeException e) {
		}
	}

	/** Edits to the persisted model or to a copy read back reach the cache only through persist. */
	@Test
	public void editsReachTheCacheOnlyThroughPersist() {
		DataStorage storage = StorageFixture.newStorage();
		DataStorageManagement management = storage.getDataStorageManagement();
		EntrySpaceModel model = StorageFixture.newModel(storage, "copies", ValueType.STRING, ValueType.INT);
		management.persist(model);
		// Editing the object after it was persisted must not change the stored model, so the read
		// below still sees the TTL of 0 it was persisted with.
		model.getEntryModel().setTTL(5L);

		EntrySpaceModel read = management.getEntrySpaceModel("copies");
		assertEquals(0L, read.getEntryModel().getTTL());
		EntryModel entryModel = read.getEntryModel();
		entryModel.setTTL(30L);
		entryModel.addIndexAttribute("city", ValueType.STRING);
		read.getSubEntryModel().addIndexAttribute("zip", ValueType.INT);
		// The copy gets all four kinds of edit: TTL, an entry index, a sub entry index and the
		// tags.
		read.setTagModels(management.newTagModel("region"));

		// A fresh read shows none of the edits, so getEntrySpaceModel hands out a copy rather than
		// the cached model itself.
		EntrySpaceModel unchanged = management.getEntrySpaceModel("copies");
		assertEquals(0L, unchanged.getEntryModel().getTTL());
		assertNull(unchanged.getEntryModel().getIndexAttributeModel("city"));
		assertNull(unchanged.getSubEntryModel().getIndexAttributeModel("zip"));
		assertNull(unchanged.getTagModel("region"));

		// Persisting the edited copy is what makes the changes visible to later reads.
		management.persist(read);
		EntrySpaceModel persisted = management.getEntrySpaceModel("copies");
		assertEquals(30L, persisted.getEntryModel().getTTL());
		assertNotNull(persisted.getEntryModel().getIndexAttributeModel("city"));
		assertNotNull(persisted.getSubEntryModel().getIndexAttributeModel("zip"));
		assertNotNull(persisted.getTagModel("region"));
	}
}
