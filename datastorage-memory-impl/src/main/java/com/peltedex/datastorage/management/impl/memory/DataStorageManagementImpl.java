/*
 * Keeps a per-node cache of entry space models keyed by name and keeps nodes in step through a
 * cluster topic. persist takes a cluster lock on the model name, then the node's local lock. A
 * name already cached is simply replaced in the cache. A new name is converted to an internal
 * model, checked against the tag registry, given an id from a cluster counter and version 0,
 * cached, has its tags registered, and is published as XML. onMessage takes the same local lock to
 * cache models published by other nodes and skips the node's own events; reads go straight to the
 * map and return copies.
 */
package com.peltedex.datastorage.management.impl.memory;

import com.peltedex.datastorage.api.DataStorageRuntimeException;
import com.peltedex.datastorage.api.Tag;
import com.peltedex.datastorage.common.DistributedEventManager;
import com.peltedex.datastorage.common.InternalEntrySpaceModel;
import com.peltedex.datastorage.common.LockManager;
import com.peltedex.datastorage.common.TagModelManager;
import com.peltedex.datastorage.impl.common.EntrySpaceModelDeserializer;
import com.peltedex.datastorage.impl.common.EntrySpaceModelImpl;
import com.peltedex.datastorage.impl.common.EntrySpaceModelSerializer;
import com.peltedex.datastorage.impl.common.MigrationContext;
import com.peltedex.datastorage.impl.common.internal.InternalEntrySpaceModelBuilder;
import com.peltedex.datastorage.impl.common.internal.InternalEntrySpaceModelImpl;
import com.peltedex.datastorage.management.api.DataStorageManagement;
import com.peltedex.datastorage.management.api.EntrySpaceModel;
import com.peltedex.datastorage.management.api.ExtendedDataStorageManagement;
import com.peltedex.datastorage.management.api.PersistModelResult;
import com.peltedex.datastorage.management.api.TagModel;
import com.hazelcast.core.AtomicNumber;
import com.hazelcast.core.ITopic;
import com.hazelcast.core.Message;
import com.hazelcast.core.MessageListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DataStorageManagementImpl implements
		ExtendedDataStorageManagement, DataStorageManagement,
		MessageListener<Map<String, String>> {

	/**
	 * Written under localLock by persist and onMessage, and read without it by getEntrySpaceModel,
	 * which relies on the concurrent map.
	 */
	private Map<String, EntrySpaceModel> entrySpaceModels = new ConcurrentHashMap<String, EntrySpaceModel>();
	/**
	 * Counter obtained from the event manager under a fixed name; each new model's id is its next
	 * value.
	 */
	private AtomicNumber entrySpaceModelIdSequence;
	private LockManager lockManager;

	private DistributedEventManager eventManager;

	private ITopic<Map<String, String>> dataStorageEventTopic;
	/**
	 * Serializes cache writes on this node between persist callers and incoming topic messages,
	 * which do not take the per-name cluster lock.
	 */
	private ReentrantLock localLock = new ReentrantLock();

	private Map<String, List<EntrySpaceModel>> tagEntrySpaceModelMapping = new HashMap<String, List<EntrySpaceModel>>();

	private final TagModelManager tagModelManager;

	public DataStorageManagementImpl(LockManager lockManager,
			DistributedEventManager eventManager,
			TagModelManager tagModelManager) {
		this.lockManager = lockManager;
		this.eventManager = eventManager;
		this.tagModelManager = tagModelManager;
		// Subscribing here means the instance receives model events from construction on,
		// including its own, which onMessage filters out.
		dataStorageEventTopic = eventManager.getTopic("dataDictionary");
		dataStorageEventTopic.addMessageListener(this);
		entrySpaceModelIdSequence = eventManager
				.getAtomicNumber("modelIdSequenceNumber");

	}

	public EntrySpaceModel newEntrySpaceModel(String entrySpaceName) {
		// An owner is required, so this one-argument form always fails; callers must use the
		// two-argument overload.
		throw new DataStorageRuntimeException("Missing owner");
	}

	public EntrySpaceModel newEntrySpaceModel(String entrySpaceName,
			String owner) {
		return new EntrySpaceModelImpl(entrySpaceName, owner);
	}

	@Override
	public EntrySpaceModel getEntrySpaceModel(String entrySpaceName) {
		// Read from memory cache and hand out a copy.
		EntrySpaceModel entrySpaceModel = entrySpaceModels.get(entrySpaceName);
		if (entrySpaceModel != null) {
			return new EntrySpaceModelImpl(entrySpaceModel);
		}
		return null;
	}

	public void persist(EntrySpaceModel entrySpaceModel) {
		Lock lock = null;
		try {
			// The lock is keyed by model name, so persists of different names do not wait on each
			// other's cluster lock; the local lock is taken second and released first.
			lock = lockManager.getLock(entrySpaceModel.getName());
			lock.lock();
			localLock.lock();

			// Whether the model exists is decided from this node's cache alone, which also holds
			// models received from other nodes.
			if (entrySpaceModels.get(entrySpaceModel.getName()) != null) {
				// This path only replaces the local cache entry: it does not assign an id, check
				// tags or publish an event.
				updateEntrySpaceModel(entrySpaceModel);
			} else {
				InternalEntrySpaceModel imodel = InternalEntrySpaceModelBuilder
						.from(entrySpaceModel).build();
				validateTagModels(imodel);
				saveNewEntrySpaceModel(imodel);
			}
		} finally {
			localLock.unlock();
			if (lock != null) {
				lock.unlock();
			}
		}

	}

	/**
	 * The first tag name unknown to the registry aborts the persist before anything is cached or
	 * published.
	 */
	private void validateTagModels(EntrySpaceModel model) {
		for (TagModel tagModel : model.getTagModels()) {
			if (tagModelManager.getModel(tagModel.getName()) == null) {
				throw new DataStorageRuntimeException(String.format(
						"Tag with name \"%s\" must be defined by system property datastorage.availableTags", tagModel.getName()));
			}
		}
	}

	private void updateEntrySpaceModel(EntrySpaceModel entrySpaceModel) {
		// Copies handed out by getEntrySpaceModel are plain EntrySpaceModelImpl objects, so
		// non-internal models are rebuilt into the internal form before caching; internal
		// instances are stored as given.
		if (!(entrySpaceModel instanceof InternalEntrySpaceModelImpl)) {
			InternalEntrySpaceModelImpl imodel = InternalEntrySpaceModelBuilder
					.from(entrySpaceModel).build();
			entrySpaceModels.put(imodel.getName(), imodel);
		} else {
			entrySpaceModels.put(entrySpaceModel.getName(), entrySpaceModel);
		}
	}

	/**
	 * Steps run in a fixed order: id and version 0 are set first so the XML carries them, e.g. a
	 * counter at 4 gives id "5"; the model is cached and its tags registered before the event is
	 * published.
	 */
	private void saveNewEntrySpaceModel(InternalEntrySpaceModel entrySpaceModel) {
		// Initialize model
		entrySpaceModel.setId(String.valueOf(entrySpaceModelIdSequence
				.incrementAndGet()));
		entrySpaceModel.setLatestVersion(0L);

		// Serialize model for the other nodes
		String modelXml = new EntrySpaceModelSerializer()
				.exportEntrySpaceModel(entrySpaceModel);

		// Save to internal data structures
		updateEntrySpaceModelCache(entrySpaceModel);
		registerTagModels(entrySpaceModel);
		dataStorageEventTopic.publish(createModelAddEvent(modelXml));
	}

	private void registerTagModels(EntrySpaceModel entrySpaceModel) {

		for (TagModel tagModel : entrySpaceModel.getTagModels()) {
			tagModelManager.registerTagModel(tagModel, entrySpaceModel);
		}
	}

	/**
	 * Returns the registry's existing instance rather than creating a new one; unknown names fail
	 * with the same message as validateTagModels.
	 */
	public TagModel newTagModel(String name) {
		TagModel tagModel = tagModelManager.getModel(name);
		if(tagModel == null){
			throw new DataStorageRuntimeException(String.format(
					"Tag with name \"%s\" must be defined by system property datastorage.availableTags", name));
		}
		return tagModel;
	}

	/**
	 * originNodeId lets onMessage on the sending node recognise and drop its own event.
	 */
	private Map<String, String> createModelAddEvent(String modelXml) {
		Map<String, String> event = new HashMap<String, String>();
		event.put("originNodeId", eventManager.getClientId());
		event.put("modelXml", modelXml);
		return event;
	}

	public void onMessage(Message<Map<String, String>> message) {
		Map<String, String> event = message.getMessageObject();
		if (event.get("originNodeId").equals(eventManager.getClientId())) {
			// Ignore events from self
			return;
		}
		String modelXml = event.get("modelXml");
		// Parsing happens before the local lock is taken, so it does not hold up persist callers;
		// one message may carry several models, each cached under its own name and replacing any
		// entry with that name.
		List<InternalEntrySpaceModel> models = new EntrySpaceModelDeserializer()
				.deserialize(modelXml);

		try {
			localLock.lock();
			// Cache the models received from other nodes
			for (EntrySpaceModel model : models) {
				entrySpaceModels.put(model.getName(), model);
			}
		} finally {
			localLock.unlock();
		}

	}

	public List<EntrySpaceModel> getEntrySpaceModels(Tag tag) {
		// Returns null when no model is registered under the tag's name.
		return tagModelManager.getEntrySpaceModels(tag.getName());
	}

	private void updateEntrySpaceModelCache(
			InternalEntrySpaceModel internalEntrySpaceModel) {
		if (internalEntrySpaceModel != null) {
			entrySpaceModels.put(internalEntrySpaceModel.getName(),
					internalEntrySpaceModel);
		}
	}

	@Override
	public int createTableIndex(EntrySpaceModel model) {
		throw new UnsupportedOperationException("Memory implementation of DataStorage does not support createTableIndex");
	}

	/**
	 * The memory implementation keeps no migration context: this returns null and the update below
	 * does nothing.
	 */
	@Override
	public MigrationContext getMigrationContext(String entrySpaceName) {
		return null;
	}

	@Override
	public void updateMigrationContext(String entrySpaceName,
			MigrationContext migrationContext) {
	}

    @Override
    public PersistModelResult persistModel(EntrySpaceModel entrySpaceModel) {
        // Delegates to persist and builds no result object, so callers always receive null.
        persist(entrySpaceModel);
        return null;
    }

}
