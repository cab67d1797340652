/*
 * Drives the storage's public entry API from a fresh storage in each test: build a model with
 * StorageFixture, open a space, add entries, persist, then open the space again by name so that
 * the assertions check what persist stored. The tests pin down how conflicts are reported. A
 * duplicate key or sub key surfaces at persist as DuplicateEntryException, not at addEntry. A view
 * whose copy of an entry is older than the store gets StaleEntryException, while the store keeps
 * what was persisted first. They also pin down that a removed string reads back as "" only when
 * the model indexes it.
 */
package com.peltedex.datastorage.impl.memory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.peltedex.datastorage.api.DataStorage;
import com.peltedex.datastorage.api.DuplicateEntryException;
import com.peltedex.datastorage.api.Entry;
import com.peltedex.datastorage.api.EntrySpace;
import com.peltedex.datastorage.api.StaleEntryException;
import com.peltedex.datastorage.api.ValueType;
import com.peltedex.datastorage.management.api.EntrySpaceModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

/**
 * Entries and sub entries: persisting, reading back, changing and removing them.
 */
public class EntriesTest {

	/** Entries of each key type with values of each type persist as a list, read back, change, remove and clear. */
	@Test
	public void entriesArePersistedReadChangedRemovedAndCleared() throws Exception {
		DataStorage storage = StorageFixture.newStorage();
		// An unknown space name gives null rather than an exception.
		assertNull(storage.getEntrySpace("missing"));
		// One calendar serves both as the key of the CALENDAR space and as the "c" value of every
		// entry.
		Calendar day = new GregorianCalendar(2020, Calendar.MARCH, 4);
		// BOOLEAN is absent here, so booleans are tested only as attribute values and never as
		// keys.
		ValueType[] types = { ValueType.INT, ValueType.LONG, ValueType.DOUBLE, ValueType.STRING, ValueType.CALENDAR };
		List<EntrySpace> spaces = new ArrayList<EntrySpace>();
		for (ValueType type : types) {
			// Space names are "e" plus the enum name, so INT gives "eINT", the name read back
			// below.
			spaces.add(open(storage, "e" + type, type, null));
		}
		// created[i] belongs to spaces.get(i), so the order of these keys must follow the types
		// array.
		Entry[] created = { spaces.get(0).newEntry(1), spaces.get(1).newEntry(2L), spaces.get(2).newEntry(3.5),
				spaces.get(3).newEntry("k"), spaces.get(4).newEntry(day) };
		for (int i = 0; i < created.length; i++) {
			Entry entry = created[i];
			// None of these six attribute names is added to the model here; each entry gets one
			// value of every type.
			entry.setValue("i", 5);
			entry.setValue("l", 6L);
			entry.setValue("d", 7.5);
			entry.setValue("b", true);
			entry.setValue("s", "text");
			entry.setValue("c", day);
			spaces.get(i).addEntry(entry);
		}
		// A single persist call covers all five spaces.
		storage.persist(spaces);

		// Each entry is looked up by a freshly boxed key equal to the one it was created with,
		// including the double 3.5 and the same calendar.
		Entry[] read = { storage.getEntrySpace("eINT").getEntry(1), storage.getEntrySpace("eLONG").getEntry(2L),
				storage.getEntrySpace("eDOUBLE").getEntry(3.5), storage.getEntrySpace("eSTRING").getEntry("k"),
				storage.getEntrySpace("eCALENDAR").getEntry(day) };
		for (Entry entry : read) {
			assertEquals(5, entry.getIntValue("i"));
			assertEquals(6L, entry.getLongValue("l"));
			assertEquals(7.5, entry.getDoubleValue("d"), 0.0);
			assertTrue(entry.getBooleanValue("b"));
			assertEquals("text", entry.getStringValue("s"));
			// Calendars are compared by milliseconds because the value read back need not be the
			// caller's calendar object.
			assertEquals(day.getTimeInMillis(), entry.getCalendarValue("c").getTimeInMillis());
		}
		assertEquals(1, read[0].getIntKey());
		assertEquals(2L, read[1].getLongKey());
		assertEquals(3.5, read[2].getDoubleKey(), 0.0);
		assertEquals("k", read[3].getStringKey());
		assertEquals(day.getTimeInMillis(), read[4].getCalendarKey().getTimeInMillis());

		EntrySpace ints = storage.getEntrySpace("eINT");
		Entry entry = ints.getEntry(1);
		// Changing a value through its attribute object must also count as a change for persist.
		entry.getAttribute("i").setIntValue(8);
		// "s" is not indexed, so after persisting it is gone, unlike an indexed string in the test
		// below.
		entry.removeValue("s");
		ints.persist();
		entry = storage.getEntrySpace("eINT").getEntry(1);
		assertEquals(8, entry.getIntValue("i"));
		assertFalse(entry.hasValue("s"));

		ints = storage.getEntrySpace("eINT");
		ints.addEntry(ints.newEntry(9));
		// Entry 1 is still returned after clear, so the stored entry stays readable, while entry
		// 9, added only in this view, must never reach the store.
		ints.clear();
		// remove takes effect at persist, as the null reads after reopening show.
		ints.getEntry(1).remove();
		ints.persist();
		ints = storage.getEntrySpace("eINT");
		assertNull(ints.getEntry(1));
		assertNull(ints.getEntry(9));
	}

	/** Sub entries are created under a parent, read by parent and key, listed by parent key, changed and removed. */
	@Test
	public void subEntriesAreCreatedReadListedChangedAndRemoved() throws Exception {
		DataStorage storage = StorageFixture.newStorage();
		// INT keys for parents and STRING sub keys for their sub entries.
		EntrySpace space = open(storage, "orders", ValueType.INT, ValueType.STRING);
		Entry parent = space.newEntry(1);
		space.addEntry(parent);
		Entry line = space.newEntry(parent, "a");
		line.setValue("qty", 2);
		space.addEntry(line);
		space.addEntry(space.newEntry(parent, "b"));
		// A second parent with its own sub entry c, so listing under key 1 must leave c out.
		Entry other = space.newEntry(2);
		space.addEntry(other);
		space.addEntry(space.newEntry(other, "c"));
		space.persist();

		space = storage.getEntrySpace("orders");
		parent = space.getEntry(1);
		assertEquals(2, space.getEntry(parent, "a").getIntValue("qty"));
		Set<String> keys = new HashSet<String>();
		// getSubEntries takes the parent's key value, not the Entry, and yields a and b.
		for (Entry sub : space.getSubEntries(1)) {
			keys.add(sub.getStringKey());
		}
		assertEquals(new HashSet<String>(Arrays.asList("a", "b")), keys);
		// Only the sub entry changes here; its new value must still be persisted.
		space.getEntry(parent, "a").setValue("qty", 3);
		space.persist();

		space = storage.getEntrySpace("orders");
		parent = space.getEntry(1);
		assertEquals(3, space.getEntry(parent, "a").getIntValue("qty"));
		// A change to the parent and the removal of one of its sub entries go out in the same
		// persist.
		parent.setValue("state", "open");
		space.getEntry(parent, "b").remove();
		space.persist();

		List<Entry> left = storage.getEntrySpace("orders").getSubEntries(1);
		assertEquals(1, left.size());
		assertEquals("a", left.get(0).getStringKey());
	}

	/** A removed string value persists as "" when the model indexes it and is dropped when not, for new and stored entries. */
	@Test
	public void removedStringIsEmptiedWhenIndexedAndDroppedOtherwise() throws Exception {
		DataStorage storage = StorageFixture.newStorage();
		// A null sub key type means this model has no sub entries.
		EntrySpaceModel model = StorageFixture.newModel(storage, "people", ValueType.INT, null);
		// Only "name" is indexed; "note" is the non-indexed control.
		model.getEntryModel().addIndexAttribute("name", ValueType.STRING);
		EntrySpace space = StorageFixture.persistAndOpen(storage, model);
		Entry stored = space.newEntry(1);
		stored.setValue("name", "Ann");
		stored.setValue("note", "x");
		space.addEntry(stored);
		space.persist();

		space = storage.getEntrySpace("people");
		// Removal on a stored entry, whereas entry 2 below has its values removed before it is
		// first added; both must end the same way.
		space.getEntry(1).removeValue("name");
		space.getEntry(1).removeValue("note");
		Entry fresh = space.newEntry(2);
		fresh.setValue("name", "Bob");
		fresh.setValue("note", "y");
		fresh.removeValue("name");
		fresh.removeValue("note");
		space.addEntry(fresh);
		space.persist();

		space = storage.getEntrySpace("people");
		for (int key = 1; key <= 2; key++) {
			Entry entry = space.getEntry(key);
			assertTrue(entry.hasValue("name"));
			// Key 1 and key 2 both read "" for the indexed string and have no "note" at all.
			assertEquals("", entry.getStringValue("name"));
			assertFalse(entry.hasValue("note"));
		}
	}

	/** A new and a removed sub entry are persisted though their parent is itself unchanged. */
	@Test
	public void subEntryAddedOrRemovedUnderUnchangedParentIsPersisted() throws Exception {
		DataStorage storage = StorageFixture.newStorage();
		EntrySpace space = open(storage, "orders", ValueType.INT, ValueType.STRING);
		Entry parent = space.newEntry(1);
		space.addEntry(parent);
		space.addEntry(space.newEntry(parent, "a"));
		space.persist();

		space = storage.getEntrySpace("orders");
		parent = space.getEntry(1);
		// The parent itself is left untouched; only b is added and a removed beneath it.
		space.addEntry(space.newEntry(parent, "b"));
		space.getEntry(parent, "a").remove();
		space.persist();

		space = storage.getEntrySpace("orders");
		parent = space.getEntry(1);
		assertNull(space.getEntry(parent, "a"));
		assertNotNull(space.getEntry(parent, "b"));
	}

	/** A stored key or sub key added again is a duplicate; an entry or sub entry read before another view persisted it is stale, also where only its sub entries change, and the store keeps the first change. */
	@Test
	public void duplicateKeysAreRefusedAndStaleCopiesRejected() throws Exception {
		DataStorage storage = StorageFixture.newStorage();
		EntrySpace space = open(storage, "orders", ValueType.INT, ValueType.STRING);
		Entry parent = space.newEntry(1);
		// The stored parent starts with v 0, so the later values 1 and 2 show which view won.
		parent.setValue("v", 0);
		space.addEntry(parent);
		space.addEntry(space.newEntry(parent, "a"));
		space.persist();

		space = storage.getEntrySpace("orders");
		// addEntry accepts the duplicate key 1; only persist rejects it.
		space.addEntry(space.newEntry(1));
		try {
			space.persist();
			fail("duplicate key");
		} catch (DuplicateEntryException e) {
		}
		// A fresh view keeps the failed view's duplicate entry 1 out of the sub key check.
		space = storage.getEntrySpace("orders");
		// Sub key a already exists under parent 1, so this sub entry is a duplicate.
		space.addEntry(space.newEntry(space.getEntry(1), "a"));
		try {
			space.persist();
			fail("duplicate sub entry key");
		} catch (DuplicateEntryException e) {
		}

		// All four views read the store before any of them persists, so they hold the same
		// versions.
		EntrySpace first = storage.getEntrySpace("orders");
		EntrySpace second = storage.getEntrySpace("orders");
		EntrySpace third = storage.getEntrySpace("orders");
		EntrySpace fourth = storage.getEntrySpace("orders");
		parent = first.getEntry(1);
		parent.setValue("v", 1);
		// The first view changes both the parent's v and sub entry a's w; it persists first and so
		// wins.
		first.getEntry(parent, "a").setValue("w", 1);
		// The second view changes only the parent.
		second.getEntry(1).setValue("v", 2);
		// The third view changes only sub entry a.
		third.getEntry(third.getEntry(1), "a").setValue("w", 2);
		// The fourth view changes no values and only adds a new sub entry under its now outdated
		// parent.
		fourth.addEntry(fourth.newEntry(fourth.getEntry(1), "b"));
		first.persist();
		try {
			second.persist();
			fail("stale entry");
		} catch (StaleEntryException e) {
		}
		try {
			third.persist();
			fail("stale sub entry");
		} catch (StaleEntryException e) {
		}
		try {
			fourth.persist();
			fail("new sub entry under a stale parent");
		} catch (StaleEntryException e) {
		}

		space = storage.getEntrySpace("orders");
		parent = space.getEntry(1);
		// The store shows the first view's 1s, not the 2s from the rejected views.
		assertEquals(1, parent.getIntValue("v"));
		assertEquals(1, space.getEntry(parent, "a").getIntValue("w"));
	}

	/**
	 * Persists a new model with the given key and sub key types, then opens its space.
	 */
	private static EntrySpace open(DataStorage storage, String name, ValueType keyType, ValueType subKeyType) {
		return StorageFixture.persistAndOpen(storage, StorageFixture.newModel(storage, name, keyType, subKeyType));
	}
}
