/*
 * Sets up a Spring context from the mock storage factory and registers a "customers" space model.
 * The model has string-keyed entries with an int "age" index, string-keyed sub-entries and a
 * "tenant" tag. Three customers and one sub-entry under alice are written through the space tagged
 * tenant=acme, and then read back. The model is persisted before the space is opened, and each
 * batch of adds ends with persist().
 */
package com.peltedex.datastorage.example;

import com.peltedex.datastorage.api.DataStorage;
import com.peltedex.datastorage.api.DuplicateEntryException;
import com.peltedex.datastorage.api.Entry;
import com.peltedex.datastorage.api.EntrySpace;
import com.peltedex.datastorage.api.EntryType;
import com.peltedex.datastorage.api.Query;
import com.peltedex.datastorage.api.QueryResultEntry;
import com.peltedex.datastorage.api.SortType;
import com.peltedex.datastorage.api.StaleEntryException;
import com.peltedex.datastorage.api.ValueType;
import com.peltedex.datastorage.api.mock.DataStorageMockFactory;
import com.peltedex.datastorage.management.api.DataStorageManagement;
import com.peltedex.datastorage.management.api.EntryModel;
import com.peltedex.datastorage.management.api.EntrySpaceModel;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Does what a Spring user of the memory storage does: gets the storage bean, defines a model,
 * writes entries through a tagged space and queries them sorted on an index.
 */
public final class Example {

	private Example() {
	}

	public static void main(String[] args) throws DuplicateEntryException, StaleEntryException {
		// Set before the context is created; "tenant" is the same name the tag model and the tag
		// below use.
		System.setProperty("datastorage.availableTags", "tenant");

		AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(DataStorageMockFactory.class);
		DataStorage storage = context.getBean(DataStorage.class);

		DataStorageManagement management = storage.getDataStorageManagement();
		EntrySpaceModel model = management.newEntrySpaceModel("customers");
		EntryModel entryModel = model.newEntryModel(ValueType.STRING);
		entryModel.addIndexAttribute("age", ValueType.INT);
		model.newSubEntryModel(ValueType.STRING);
		model.setTagModels(management.newTagModel("tenant"));
		management.persist(model);

		EntrySpace customers = storage.getEntrySpace("customers", storage.newTag("tenant", "acme"));
		String[] names = { "carol", "alice", "bob" };
		// The ages pair with names by index, so carol is 41, alice 29 and bob 35.
		int[] ages = { 41, 29, 35 };
		for (int i = 0; i < names.length; i++) {
			Entry customer = customers.newEntry(names[i]);
			customer.setValue("age", ages[i]);
			customers.addEntry(customer);
		}
		customers.persist();

		Entry alice = customers.getEntry("alice");
		// Creates a sub-entry keyed "order-1" under the stored alice entry, which
		// getSubEntries("alice") later returns.
		Entry order = customers.newEntry(alice, "order-1");
		order.setValue("total", 12.5);
		customers.addEntry(order);
		customers.persist();

		Query query = customers.createEntryQuery();
		// Ascending on the age index, so this prints alice 29, bob 35, carol 41, not the order
		// they were added.
		query.sortByIndex(EntryType.ENTRY, SortType.ASC, "age");
		for (QueryResultEntry result : query.execute()) {
			Entry entry = result.getEntry();
			System.out.println(entry.getStringKey() + " " + entry.getIntValue("age"));
		}
		for (Entry subEntry : customers.getSubEntries("alice")) {
			System.out.println("alice " + subEntry.getStringKey() + " " + subEntry.getDoubleValue("total"));
		}
		// Closes the context only after all output has been printed.
		context.close();
	}
}
