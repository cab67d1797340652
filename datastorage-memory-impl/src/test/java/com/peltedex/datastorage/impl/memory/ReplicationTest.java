/*
 * Tests how a storage takes in events from other nodes, and tests the XML form of models. The
 * first test drives a MockedDistributedEventManager by hand. It publishes a map with a model's XML
 * and an origin node id on "dataDictionary", and a DataReplicationEvent with a space's entries on
 * "dataReplication". The storage must apply only the events whose origin differs from the
 * manager's own client id. The second test exports a persisted model with
 * EntrySpaceModelSerializer, reads it back with EntrySpaceModelDeserializer and compares a
 * one-line description of every field.
 */
package com.peltedex.datastorage.impl.memory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.peltedex.datastorage.api.DataStorage;
import com.peltedex.datastorage.api.Entry;
import com.peltedex.datastorage.api.EntrySpace;
import com.peltedex.datastorage.api.ValueType;
import com.peltedex.datastorage.api.mock.DataLocationServiceMock;
import com.peltedex.datastorage.impl.common.EntrySpaceModelDeserializer;
import com.peltedex.datastorage.impl.common.EntrySpaceModelSerializer;
import com.peltedex.datastorage.impl.common.MockedDistributedEventManager;
import com.peltedex.datastorage.impl.common.TagModelImpl;
import com.peltedex.datastorage.management.api.EntryModel;
import com.peltedex.datastorage.management.api.EntrySpaceModel;
import com.peltedex.datastorage.management.api.IndexAttributeModel;
import com.peltedex.datastorage.management.api.TagModel;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class ReplicationTest {

	/** Model and entry events of another node are applied; those with the own client id are not. */
	@Test
	public void appliesOtherNodesEventsAndIgnoresOwn() {
		MockedDistributedEventManager events = new MockedDistributedEventManager();
		// This storage is wired to the mocked event manager, so whatever is published on its
		// topics reaches it.
		DataStorageImpl storage = StorageFixture.newStorage(new TestDataStorageSecurityContext("test"), events,
				new DataLocationServiceMock());

		// A second, separate storage only builds the model and the entry that the events carry.
		// The storage under test never receives them except through the events.
		DataStorage other = StorageFixture.newStorage();
		EntrySpace otherSpace = StorageFixture.persistAndOpen(other,
				StorageFixture.newModel(other, "rep", ValueType.STRING, null));
		Map<String, String> modelEvent = new HashMap<String, String>();
		modelEvent.put("modelXml", new EntrySpaceModelSerializer().exportEntrySpaceModel(otherSpace.getEntrySpaceModel()));
		// An origin equal to the manager's own client id marks the event as sent by this node. It
		// must be ignored, so no space "rep" appears.
		modelEvent.put("originNodeId", events.getClientId());
		events.<Object>getTopic("dataDictionary").publish(modelEvent);
		assertNull(storage.getEntrySpace("rep"));
		// The same map with another origin is applied and creates the space.
		modelEvent.put("originNodeId", "other-node");
		events.<Object>getTopic("dataDictionary").publish(modelEvent);
		assertNotNull(storage.getEntrySpace("rep"));

		Entry entry = otherSpace.newEntry("k1");
		entry.setValue("city", "Oslo");
		otherSpace.addEntry(entry);
		// The entry was only added to the other space, not persisted, and that space's entry map
		// is sent as the replication payload.
		Map<Object, EntryImpl> entries = ((EntrySpaceImpl) otherSpace).getEntries();
		events.<Object>getTopic("dataReplication").publish(new DataReplicationEvent(events.getClientId(), "rep", entries));
		// With the own client id as origin, the entry is not applied.
		assertNull(storage.getEntrySpace("rep").getEntry("k1"));
		events.<Object>getTopic("dataReplication").publish(new DataReplicationEvent("other-node", "rep", entries));
		assertEquals("Oslo", storage.getEntrySpace("rep").getEntry("k1").getStringValue("city"));
	}

	/** The model XML reads back with every field: name, owner, id, entry models, index attributes, tag models. */
	@Test
	public void modelXmlRoundTripsEveryField() {
		DataStorage storage = StorageFixture.newStorage();
		EntrySpaceModel model = StorageFixture.newModel(storage, "xml", ValueType.STRING, ValueType.LONG, "tenant",
				"region");
		model.getEntryModel().setTTL(60);
		model.getEntryModel().addIndexAttribute("age", ValueType.INT);
		model.getEntryModel().addIndexAttribute("city", ValueType.STRING);
		model.getSubEntryModel().setTTL(30);
		model.getSubEntryModel().addIndexAttribute("score", ValueType.DOUBLE);
		storage.getDataStorageManagement().persist(model);
		String xml = new EntrySpaceModelSerializer()
				.exportEntrySpaceModel(storage.getDataStorageManagement().getEntrySpaceModel("xml"));

		// The expected text follows describe: name, owner and id, then for the entry and sub entry
		// model the type, key type, TTL and each index as alias, type and name, then each tag with
		// its data location flag. The indexes come back named index1, index2 in the order added,
		// counted anew for each entry model. "region" is the data location tag in the build, so
		// only it shows true.
		assertEquals("xml test 1 | ENTRY STRING 60 age INT index1 city STRING index2 | SUB_ENTRY LONG 30 score DOUBLE"
				+ " index1 | tenant false region true",
				describe(new EntrySpaceModelDeserializer().deserialize(xml).get(0)));
	}

	/**
	 * Flattens a model into one line of text so a single assertEquals compares every field. Tags
	 * are read through TagModelImpl to get their data location flag.
	 */
	private static String describe(EntrySpaceModel model) {
		StringBuilder text = new StringBuilder(model.getName() + " " + model.getOwner() + " " + model.getId());
		for (EntryModel entryModel : new EntryModel[] {model.getEntryModel(), model.getSubEntryModel()}) {
			text.append(" | " + entryModel.getEntryType() + " " + entryModel.getKeyType() + " " + entryModel.getTTL());
			for (IndexAttributeModel index : entryModel.getIndexAttributeModels()) {
				text.append(" " + index.getAlias() + " " + index.getType() + " " + index.getName());
			}
		}
		text.append(" |");
		for (TagModel tag : model.getTagModels()) {
			text.append(" " + tag.getName() + " " + ((TagModelImpl) tag).isDataLocationTag());
		}
		return text.toString();
	}
}
