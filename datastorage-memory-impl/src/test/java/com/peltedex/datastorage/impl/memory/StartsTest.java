package com.peltedex.datastorage.impl.memory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.peltedex.datastorage.api.DataStorage;
import com.peltedex.datastorage.api.Entry;
import com.peltedex.datastorage.api.EntrySpace;
import com.peltedex.datastorage.api.ValueType;
import com.peltedex.datastorage.api.mock.DataStorageMockFactory;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class StartsTest {

	/** The Spring configuration gives a working DataStorage bean. */
	@Test
	public void springBeanWorks() throws Exception {
		AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(DataStorageMockFactory.class);
		try {
			roundTrip(context.getBean(DataStorage.class), "startsSpring");
		} finally {
			context.close();
		}
	}

	/** The JNDI factory gives one shared, working storage. */
	@Test
	public void jndiFactoryWorks() throws Exception {
		DataStorage storage = DataStorageJndiImplFactory.getInstance();
		assertSame(storage, DataStorageJndiImplFactory.getInstance());
		roundTrip(storage, "startsJndi");
	}

	/** Both createInstance methods of the HWA factory hand out the same working storage. */
	@Test
	public void hwaFactoryWorks() throws Exception {
		Object storage = DataStorageApiFactoryProducer.getInstance().createInstance();
		assertSame(storage, DataStorageApiFactoryProducer.getInstance().createInstance(new ByteArrayInputStream(new byte[0])));
		roundTrip((DataStorage) storage, "startsHwa");
	}

	/** Defines a model through the storage's management, then persists an entry and reads it back. */
	private static void roundTrip(DataStorage storage, String name) throws Exception {
		EntrySpace space = StorageFixture.persistAndOpen(storage, StorageFixture.newModel(storage, name, ValueType.STRING, null));
		Entry entry = space.newEntry("k");
		entry.setValue("count", 7);
		space.addEntry(entry);
		space.persist();
		assertEquals(7, storage.getEntrySpace(name).getEntry("k").getIntValue("count"));
	}
}
