/*
 * Checks that management calls on a storage built with a switchable security context either
 * succeed or throw DataStorageRuntimeException, depending on which of the context's read, write
 * and admin flags are on. The single test turns the flags on one at a time, so each refusal is
 * seen before the grant that lets the same call through.
 */
package com.peltedex.datastorage.impl.memory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.peltedex.datastorage.api.DataStorageRuntimeException;
import com.peltedex.datastorage.api.ValueType;
import com.peltedex.datastorage.api.mock.DataLocationServiceMock;
import com.peltedex.datastorage.impl.common.MockedDistributedEventManager;
import com.peltedex.datastorage.management.api.DataStorageManagement;
import com.peltedex.datastorage.management.api.EntrySpaceModel;

import com.peltedex.datastorage.impl.memory.StorageFixture.SwitchedContext;

import org.junit.Test;

public class AccessControlTest {

	/** A denying context makes creating, persisting and reading a model throw. */
	@Test
	public void deniedAccessMakesManagementCallsThrow() {
		SwitchedContext context = new SwitchedContext("alice");
		DataStorageImpl storage = StorageFixture.newStorage(context, new MockedDistributedEventManager(),
				new DataLocationServiceMock());
		DataStorageManagement management = storage.getDataStorageManagement();

		try {
			management.newEntrySpaceModel("secured");
			fail("a model was created without administrative access");
		} catch (DataStorageRuntimeException e) {
		}

		context.admin = true;
		EntrySpaceModel model = management.newEntrySpaceModel("secured");
		// The test expects the owner of a new model to be the name the context was built with.
		assertEquals("alice", model.getOwner());
		model.newEntryModel(ValueType.STRING);
		try {
			management.persist(model);
			fail("a model was persisted without write access");
		} catch (DataStorageRuntimeException e) {
		}
		context.read = true;
		// Expected null because the earlier persist was refused, so no model named secured has
		// been stored yet.
		assertNull(management.getEntrySpaceModel("secured"));

		context.write = true;
		management.persist(model);
		assertEquals("alice", management.getEntrySpaceModel("secured").getOwner());
		// With read turned off again, reading the now stored model is refused, whereas the earlier
		// null read with read on passed.
		context.read = false;
		try {
			management.getEntrySpaceModel("secured");
			fail("a model was read without read access");
		} catch (DataStorageRuntimeException e) {
		}
	}
}
