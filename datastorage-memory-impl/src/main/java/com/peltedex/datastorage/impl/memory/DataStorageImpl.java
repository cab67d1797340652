/*
 * Keeps all entry space data in memory as one map per entry space name, shared by every
 * EntrySpaceImpl opened on that name. getEntrySpace looks up the space's model through the wrapped
 * management object, validates the tags, attaches the shared store, and resolves a locate tag
 * through the location service. Only local regions are accepted. Entries arriving on the
 * "dataReplication" topic from other clients are persisted into the same per-name stores.
 * removeEntries deletes entries that carry every given tag from each space registered for those
 * tag names.
 */
package com.peltedex.datastorage.impl.memory;

import com.peltedex.datastorage.api.DataStorage;
import com.peltedex.datastorage.api.DataStorageRuntimeException;
import com.peltedex.datastorage.api.DuplicateEntryException;
import com.peltedex.datastorage.api.EntrySpace;
import com.peltedex.datastorage.api.StaleEntryException;
import com.peltedex.datastorage.api.Tag;
import com.peltedex.datastorage.common.DistributedEventManager;
import com.peltedex.datastorage.common.LockManager;
import com.peltedex.datastorage.common.TagModelManager;
import com.peltedex.datastorage.impl.common.DataStorageHelper;
import com.peltedex.datastorage.impl.common.DataStorageSecurityContext;
import com.peltedex.datastorage.impl.common.TagImpl;
import com.peltedex.datastorage.management.api.DataStorageManagement;
import com.peltedex.datastorage.management.api.EntrySpaceModel;
import com.peltedex.datastorage.management.api.ExtendedDataStorageManagement;
import com.peltedex.datastorage.management.api.TagModel;
import com.peltedex.datastorage.management.impl.SecuredDataStorageManagementImpl;
import com.peltedex.datastorage.plugin.api.DataLocationService;
import com.peltedex.datastorage.remote.Util;
import com.hazelcast.core.ITopic;
import com.hazelcast.core.Message;
import com.hazelcast.core.MessageListener;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DataStorageImpl use Map data structures to store data.
 *
 */
public class DataStorageImpl implements DataStorage, MessageListener<DataReplicationEvent> {

    private static final String LOCATION_SERVICE_NULL_ERROR_INFO =
        "The DataLocationService instance must be initialize";
    /**
     * Checks the caller's admin status when a locate tag is missing, and is passed to the
     * management wrapper.
     */
    private DataStorageSecurityContext securityContext;

    /**
     * Set only through setDataStorageManagement. It stays null until then, and getEntrySpace and
     * onMessage both read it.
     */
    private DataStorageManagement dataStorageManagement;

    private DistributedEventManager eventManager;

    private LockManager lockManager;

    private TagModelManager tagModelManager;

    /**
     * Topic this instance both listens on and, through the entry spaces, may publish to.
     */
    private ITopic<DataReplicationEvent> replicationTopic;

    /**
     * Entry space name to that space's entries keyed by key object value. Access that may create a
     * store is synchronized on this map.
     */
    private Map<String, Map<Object, EntryImpl>> entrySpaceEntryStore = new HashMap<String, Map<Object, EntryImpl>>();

    /**
     * May be null. Located spaces are then returned without location resolution.
     */
    private DataLocationService dataLocationService;

    private static final Logger logger = LoggerFactory.getLogger(DataStorageImpl.class);

    public DataStorageImpl() {
    }

    public DataStorageImpl(final DataStorageSecurityContext securityContext,
        final LockManager lockManager, final DistributedEventManager eventManager,
        final TagModelManager tagModelManager, final DataLocationService dataLocationService) {

        this.securityContext = securityContext;
        this.eventManager = eventManager;
        this.lockManager = lockManager;

        this.tagModelManager = tagModelManager;

        // replication topic
        replicationTopic = eventManager.getTopic("dataReplication");

        // Registering here means this instance also receives the events it publishes. onMessage
        // drops those by comparing client ids.
        replicationTopic.addMessageListener(this);

        // Any service is accepted here, including null; getEntrySpace checks for null later.
        this.dataLocationService = dataLocationService;
    }

    /**
     * constructor for compatible.
     *
     * @param securityContext securityContext
     * @param lockManager lockManager
     * @param eventManager eventManager
     * @param tagModelManager tagModelManager
     */
    @Deprecated
    public DataStorageImpl(final DataStorageSecurityContext securityContext,
        final LockManager lockManager, final DistributedEventManager eventManager,
        final TagModelManager tagModelManager) {

        this.securityContext = securityContext;
        this.eventManager = eventManager;
        this.lockManager = lockManager;

        this.tagModelManager = tagModelManager;

        // replication topic
        replicationTopic = eventManager.getTopic("dataReplication");

        // The location service is never set by this constructor, so spaces with a locate tag are
        // returned unlocated after an error is logged.
        replicationTopic.addMessageListener(this);
    }

    public void setDataStorageManagement(final ExtendedDataStorageManagement dataStorageManagement) {

        // Management calls go through a wrapper that applies this storage's security context. This
        // must be called before getEntrySpace or onMessage.
        this.dataStorageManagement = createWrapper(dataStorageManagement);
    }

    @Override
    public EntrySpace getEntrySpace(final String entrySpaceName) {
        // The cast picks the varargs overload with a null array, meaning no tags were supplied.
        return getEntrySpace(entrySpaceName, (Tag[]) null);
    }

    @Override
    public void persist(final List<EntrySpace> entrySpaces)
        throws DuplicateEntryException, StaleEntryException {

        // Spaces are persisted in list order with no catch. An exception stops the loop and leaves
        // earlier spaces persisted. Each element must be an EntrySpaceImpl, or the cast throws.
        for (EntrySpace entrySpace : entrySpaces) {
            EntrySpaceImpl entrySpaceImpl = (EntrySpaceImpl) entrySpace;
            entrySpaceImpl.persist();
        }

    }

    @Override
    public Tag newTag(final String name, final String value) {
        // Only tag names the tag model manager knows are accepted. Any other name throws before a
        // tag is created.
        if (tagModelManager.getModel(name) == null) {
            throw new DataStorageRuntimeException(
                String.format(
                    "Tag with name \"%s\" must be defined by system property datastorage.availableTags",
                    name));
        }
        return new TagImpl(name, value);
    }

    @Override
    public EntrySpace getEntrySpace(final String entrySpaceName, final Tag... tags) {

        // Goes through the secured wrapper, so the security context may refuse the lookup.
        EntrySpaceModel entrySpaceModel =
            dataStorageManagement.getEntrySpaceModel(entrySpaceName);

        if (entrySpaceModel == null) {
            // An unknown entry space name gives null, not an exception.
            return null;
        }

        tagModelManager.validateTags(entrySpaceModel, tags);

        TagModel locateTagModel = entrySpaceModel.getKeyLocateTag();

        // A new view is created on each call, but the store attached below is shared by every view
        // of the name.
        EntrySpaceImpl entrySpaceImpl = new EntrySpaceImpl();
        // Reuses an existing store for this name, so all views of one space see the same entries.
        // The put is a no-op when the store already existed. The lookup and put are one step, so
        // threads opening a new space at once share one store.
        Map<Object, EntryImpl> entryStore;
        synchronized (entrySpaceEntryStore) {
            entryStore = entrySpaceEntryStore.get(entrySpaceName);
            if (entryStore == null) {
                entryStore = new HashMap<Object, EntryImpl>();

            }
            entrySpaceEntryStore.put(entrySpaceName, entryStore);
        }
        entrySpaceImpl.setEntryStore(entryStore);
        entrySpaceImpl.setModel(entrySpaceModel);
        entrySpaceImpl.setEventManager(eventManager);
        entrySpaceImpl.setLockManager(lockManager);
        // The tags are stored on the view even when the space has no locate tag.
        entrySpaceImpl.setTags(tags);

        if (locateTagModel == null) {
            return entrySpaceImpl;
        }

        // The locate tag existed, we have to find the tag in tags parameters.
        Tag locateTag = DataStorageHelper.extractLocateTagFromParameter(locateTagModel, tags);
        // Non-admin callers must supply the locate tag. Admins get the space without a key locate
        // tag, so it is not tied to one region.
        if (locateTag == null) {
            if (securityContext.isAdmin()) {
                return entrySpaceImpl;
            }
            throw new DataStorageRuntimeException(
                "Target entry space have a locate tag,but input parameters missing the tag.");
        }

        // The returned space has no key locate tag set, the same as the admin case.
        if (dataLocationService == null) {
            logger.error(LOCATION_SERVICE_NULL_ERROR_INFO);
            return entrySpaceImpl;
        }

        String regionName =
            dataLocationService.getLocalName(locateTag.getName(), locateTag.getValue());

        // Only a local region can be served. The key locate tag is set just in that case, binding
        // the view to that tag.
        if (Util.isLocal(regionName)) {
            entrySpaceImpl.setKeyLocateTag(locateTag);
            return entrySpaceImpl;
        }

        // Any non-local region throws, because this storage has no remote access.
        throw new UnsupportedOperationException(
            "Memory implementation of DataStorage does not support remote systems");
    }

    @Override
    public void removeEntries(final Tag... tags) {

        // A null array is ignored. An empty array loops zero times and removes nothing.
        if (tags == null) {
            return;
        }

        // Each tag name selects the spaces registered for it, and every one of those spaces is
        // scanned with the full tag array. With tags A=1 and B=2, spaces for A are scanned for
        // entries holding both, then spaces for B are scanned again. A space listed under both
        // names is scanned twice, and the second pass finds nothing new.
        for (int i = 0; i < tags.length; i++) {

            Collection<EntrySpaceModel> entrySpaceModels =
                tagModelManager.getEntrySpaceModels(tags[i].getName());

            if (entrySpaceModels != null) {
                // only entries carrying all of the given tags are removed
                removeTaggedEntriesFromEntrySpaces(entrySpaceModels, tags);
            }
        }
    }

    private void removeTaggedEntriesFromEntrySpaces(final Collection<EntrySpaceModel> entrySpaceModels,
        final Tag[] tags) {

        for (EntrySpaceModel entrySpaceModel : entrySpaceModels) {
            // A space that has never been opened or replicated has no store yet and yields null
            // here.
            removeTaggedEntriesFromEntrySpace(tags,
                entrySpaceEntryStore.get(entrySpaceModel.getName()));
        }
    }

    private void removeTaggedEntriesFromEntrySpace(final Tag[] tags,
        final Map<Object, EntryImpl> entrySpaceData) {

        // No store means no entries to remove for that space.
        if (entrySpaceData == null) {
            return;
        }

        // keys of the entries whose tags contain all input tags
        Set<Object> keys = new HashSet<Object>();

        // Keys are gathered first and removed afterwards, because removing from the HashMap during
        // this iteration would throw ConcurrentModificationException.
        for (EntryImpl entry : entrySpaceData.values()) {
            if (entry.hasTags(tags)) {
                // The stores are keyed by the key's object value, so that value is what remove
                // needs.
                keys.add(entry.getKey().getObjectValue());
            }
        }

        for (Object key : keys) {
            entrySpaceData.remove(key);
        }
    }

    @Override
    public DataStorageManagement getDataStorageManagement() {
        return dataStorageManagement;
    }

    @Override
    public void onMessage(final Message<DataReplicationEvent> message) {

        DataReplicationEvent dataReplicationEvent = message.getMessageObject();

        // Events from this client were already applied locally when they were written.
        if (dataReplicationEvent.getOriginNodeId().equals(eventManager.getClientId())) {
            // No need to update from our own events
            return;
        }

        // The received entries become the pending content of a temporary space that is persisted
        // into the shared store below.
        EntrySpaceImpl entrySpace = new EntrySpaceImpl(dataReplicationEvent.getEntries());
        // instance a entrySpaceModel
        entrySpace.setModel(
            dataStorageManagement.getEntrySpaceModel(dataReplicationEvent.getEntrySpaceName()));
        // Uses the same store as getEntrySpace, so replicated entries are visible to every local
        // view of the space.
        Map<Object, EntryImpl> entryStore;
        synchronized (entrySpaceEntryStore) {
            entryStore = entrySpaceEntryStore.get(entrySpace.getName());
            if (entryStore == null) {
                entryStore = new HashMap<Object, EntryImpl>();

            }
            entrySpaceEntryStore.put(entrySpace.getName(), entryStore);
        }
        entrySpace.setEntryStore(entryStore);
        // Marks the space as a replication target while it persists the entries.
        entrySpace.setReplicationEntrySpace(true);
        entrySpace.setLockManager(lockManager);

        // Duplicate and stale failures are only logged, so that event's entries are not applied on
        // this node and nothing is retried.
        try {
            entrySpace.persist();
        } catch (DuplicateEntryException e) {
            logger.error("DuplicateEntryException when persist", e);
        } catch (StaleEntryException e) {
            logger.error("StaleEntryException when persist", e);
        }

    }

    private DataStorageManagement createWrapper(final ExtendedDataStorageManagement dataStorageManagement) {
        // Called from setDataStorageManagement, so the security context set by the constructor is
        // the one the wrapper checks.
        return new SecuredDataStorageManagementImpl(dataStorageManagement, securityContext);
    }

}
