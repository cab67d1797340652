/*
 * Keeps a working set of entries in memory on top of a persisted entry store map, so reads and
 * changes happen on copies until persist commits them. Lookups try the working set first, then
 * clone the stored entry into the working set, so the next lookup returns that same copy. persist
 * takes a local lock named after the space and passes each working entry to an
 * EntrySpacePersistHandler, which checks for duplicates and stale versions before it writes the
 * store. It then publishes a replication event, unless this is a replication space, and starts a
 * new working set. The model, entry store, lock manager and event manager come from setters and
 * must be set before getName, a store lookup or persist use them.
 */
package com.peltedex.datastorage.impl.memory;

import com.peltedex.datastorage.api.CriterionOperation;
import com.peltedex.datastorage.api.DuplicateEntryException;
import com.peltedex.datastorage.api.Entry;
import com.peltedex.datastorage.api.EntrySpace;
import com.peltedex.datastorage.api.EntryType;
import com.peltedex.datastorage.api.Query;
import com.peltedex.datastorage.api.QueryResultEntry;
import com.peltedex.datastorage.api.StaleEntryException;
import com.peltedex.datastorage.api.Tag;
import com.peltedex.datastorage.api.Value;
import com.peltedex.datastorage.common.DistributedEventManager;
import com.peltedex.datastorage.common.LockManager;
import com.peltedex.datastorage.impl.common.PersistentState;
import com.peltedex.datastorage.impl.common.ValueImpl;
import com.peltedex.datastorage.impl.common.query.AbstractQuery;
import com.peltedex.datastorage.management.api.EntrySpaceModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;

/**
 * Entry store in memory implementation.
 *
 */
public class EntrySpaceImpl implements EntrySpace {
    private EntrySpaceModel model;
    /**
     * Working set. After each persist it is replaced by a new ConcurrentHashMap.
     */
    private Map<Object, EntryImpl> entries = new ConcurrentHashMap<Object, EntryImpl>();
    /**
     * Persisted entries by key object value; lookups clone from it, and only the persist handler
     * writes to it.
     */
    private Map<Object, EntryImpl> entryStore;
    /**
     * When true, persist writes the store but publishes no replication event.
     */
    private boolean replicationEntrySpace;
    private DistributedEventManager eventManager;
    private LockManager lockManager;
    /**
     * Handed to every query this space creates, and set on committed entries by the persist
     * handler when non-empty.
     */
    private Tag[] tags;
    /**
     * When set, a store lookup ignores a stored entry that lacks this tag; entries already in the
     * working set are not filtered.
     */
    private Tag keyLocateTag;

    /**
     * Constructor.
     */
    public EntrySpaceImpl() {
    }

    /**
     * Constructor. 
     * 
     * @param entries to initialize entry space with
     */
    public EntrySpaceImpl(final Map<Object, EntryImpl> entries) {
        // The given map becomes the working set itself, so the caller and this space share it
        // until the first persist replaces it.
        this.entries = entries;
    }

    /**
     * @param eventManager
     *            to set.
     */
    public void setEventManager(final DistributedEventManager eventManager) {
        this.eventManager = eventManager;
    }

    /**
     * @param lockManager
     *            to set.
     */
    public void setLockManager(final LockManager lockManager) {
        this.lockManager = lockManager;
    }

    /**
     * @param entryStore
     *            to set.
     */
    public void setEntryStore(final Map<Object, EntryImpl> entryStore) {
        this.entryStore = entryStore;
    }
    
    /**
     * @param model
     *            to set.
     */
    public void setModel(final EntrySpaceModel model) {
        this.model = model;
    }

    /**
     * @param replicationEntrySpace
     *            to set.
     */
    public void setReplicationEntrySpace(final boolean replicationEntrySpace) {
        this.replicationEntrySpace = replicationEntrySpace;
    }

    /**
     * @return the entries
     */
    public Map<Object, EntryImpl> getEntries() {
        return entries;
    }

    /**
     * Is this a replication entry space
     * 
     * @return true if replication
     */
    public boolean isReplicationEntrySpace() {
        return replicationEntrySpace;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() {
        // Needs setModel first, otherwise model is null and this throws NullPointerException.
        return model.getName();
    }
        
    @Override
    public Entry getEntry(final String key) {
        // Only String and Calendar keys can be null, so only those overloads check; primitive keys
        // are boxed into a ValueImpl.
        validateNullArgument(key);
        return getEntry(new ValueImpl(key));
    }

    @Override
    public Entry getEntry(final long key) {
        return getEntry(new ValueImpl(key)); 
    }

    /**
     * Find EntryImpl matching key.
     * 
     * @param key
     *            to search EntryImpl
     * @return EntryImpl
     */
    public EntryImpl getEntry(final Value key) {
        // The working set wins, so a caller sees its own unpersisted changes rather than the
        // stored copy.
        EntryImpl entry = entries.get(key.getObjectValue());
        if (entry != null) {
            return entry;
        }
        
        return getEntryFromEntryStore(key.getObjectValue());
    }
    
    /**
     * Find EntryImpl matching key.
     * 
     * @param key
     *            to search Entry
     * @return EntryImpl
     */
    private EntryImpl getEntryFromEntryStore(final Object key) {
        EntryImpl entry = entryStore.get(key);
        if (entry == null) {
            return null;
        }

        // An entry filtered out by the tag gives the same null as a missing key.
        if (keyLocateTag != null && !entry.hasTags(keyLocateTag)) {
            return null;
        }

        // The caller gets a clone, so changes stay off the stored entry until persist commits
        // them.
        return cloneEntry(entry);
    }
    
    /**
     * Clone EntryImpl instance.
     * 
     * @param entry
     *            EntryImpl to clone
     * @return cloned EntryImpl
     */
    private EntryImpl cloneEntry(final EntryImpl entry) {
        EntryImpl clonedEntry = null;
        
        try {
            clonedEntry = entry.clone();
        } catch (CloneNotSupportedException e) {
            // A failed clone reads as "not found" and nothing is cached.
            return null;
        }
        
        // Caching the clone makes later lookups of this key return the same instance and puts it
        // into the next persist.
        entries.put(entry.getKey().getObjectValue(), clonedEntry);
        
        return clonedEntry;
    }

    @Override
    public Query createEntryQuery() {
        QueryImpl query = new QueryImpl();
        query.setEntrySpace(this);
        query.setType(AbstractQuery.Type.ENTRY);
        query.setModel(model);
        query.setTags(tags);
        return query;
    }

    @Override
    public Query createSubEntryQuery() {
        QueryImpl query = new QueryImpl();
        query.setEntrySpace(this);
        query.setModel(model);
        query.setType(AbstractQuery.Type.SUB_ENTRY);
        query.setTags(tags);
        return query;
    }

    @Override
    public Entry newEntry(final long key) {
        return newEntry(new ValueImpl(key));
    }

    @Override
    public Entry newEntry(final String key) {
        validateNullArgument(key);
        return newEntry(new ValueImpl(key));
    }

    /**
     * Create new EntryImpl instance.
     * 
     * @param key
     *            to identify EntryImpl
     * @return Entry
     */
    private Entry newEntry(final ValueImpl key) {
        validateNullArgument(key);
        // The entry starts in state NEW, so persist runs a duplicate check on it against the
        // store.
        return new EntryImpl(key, this, EntryType.ENTRY, null, PersistentState.NEW);
    }

    /**
     * Submit changes to underlying data storage.
     * 
     * @throws DuplicateEntryException
     *             EntryImpl duplicate exist
     * @throws StaleEntryException
     *             Stale EntryImpl exist
     */
    public void persist() throws DuplicateEntryException, StaleEntryException {
        Lock entrySpaceLock = null;
        try {
            // The lock is held over checking, committing, publishing and resetting. If
            // processChanges throws DuplicateEntryException or StaleEntryException, commitChanges
            // never runs, so the store is unchanged and the working set is kept for a retry.
            entrySpaceLock = lockManager.getLocalLock(getName());
            entrySpaceLock.lock();

            // A new handler for each persist, so its added, modified and removed lists start
            // empty.
            EntrySpacePersistHandler entrySpacePersistHandler = new EntrySpacePersistHandler(entryStore, this);
            for (EntryImpl entry : entries.values()) {
                entrySpacePersistHandler.processChanges(entry);
            }
            
            entrySpacePersistHandler.commitChanges();
            
            // The event is given the working set map itself; the reset below swaps in a new map
            // rather than clearing this one, so the published map keeps its entries.
            if (!replicationEntrySpace) {
                // Publish replication message
                DataReplicationEvent event = new DataReplicationEvent(eventManager.getClientId(), getName(), 
                        entries);
                eventManager.getTopic("dataReplication").publish(event);
            }

            // New empty working set: later lookups clone fresh copies from the updated store.
            entries = new ConcurrentHashMap<Object, EntryImpl>();
        } finally {
            // The lock is null if getLocalLock threw, and then there is nothing to unlock.
            if (entrySpaceLock != null) {
                entrySpaceLock.unlock();
            }
        }
    }

    /**
     * Return entry store
     * 
     * @return Map<Object, EntryImpl> entry store
     */
    public Map<Object, EntryImpl> getEntryStore() {
        return entryStore;
    }

    /**
     * Verify if argument is null.
     * 
     * @param argument
     *            to verify.
     */
    private void validateNullArgument(final Object argument) {
        // Every null check in this class throws the same IllegalArgumentException.
        if (argument == null) {
            throw new IllegalArgumentException("Argument must not be null");
        }
    }

    @Override
    public Entry getEntry(final int key) {
        return getEntry(new ValueImpl(key));
    }

    @Override
    public Entry getEntry(final double key) {
        return getEntry(new ValueImpl(key));
    }

    @Override
    public Entry getEntry(final Calendar key) {
        validateNullArgument(key);
        return getEntry(new ValueImpl(key));
    }

    @Override
    public Entry newEntry(final int key) {
        return newEntry(new ValueImpl(key));
    }

    @Override
    public Entry newEntry(final double key) {
        return newEntry(new ValueImpl(key));
    }

    @Override
    public Entry newEntry(final Calendar key) {
        validateNullArgument(key);
        return newEntry(new ValueImpl(key));
    }

    @Override
    public Entry newEntry(final Entry parent, final int key) {
        // The parent is cast to EntryImpl and passed on without a null check.
        return newSubEntry((EntryImpl) parent, new ValueImpl(key));
    }

    @Override
    public Entry newEntry(final Entry parent, final double key) {
        return newSubEntry((EntryImpl) parent, new ValueImpl(key));
    }

    @Override
    public Entry newEntry(final Entry parent, final long key) {
        return newSubEntry((EntryImpl) parent, new ValueImpl(key));
    }

    @Override
    public Entry newEntry(final Entry parent, final String key) {
        return newSubEntry((EntryImpl) parent, new ValueImpl(key));
    }

    @Override
    public Entry newEntry(final Entry parent, final Calendar key) {
        return newSubEntry((EntryImpl) parent, new ValueImpl(key));
    }

    /**
     * Create new EntryImpl instance.
     * 
     * @param parent
     *            used to identify EntryImpl
     * @param key
     *            to identify SubEntry
     * @return SubEntry
     */
    private Entry newSubEntry(final EntryImpl parent, final ValueImpl key) {
        validateNullArgument(key);
        // The new sub entry keeps a reference to its parent; addEntry later uses it to put the sub
        // entry into the parent's sub-entry map.
        return new EntryImpl(key, this, EntryType.SUB_ENTRY, parent, PersistentState.NEW);
    }

    @Override
    public void addEntry(Entry entry) {
        EntryImpl entryImpl = (EntryImpl) entry;
        // Top-level entries go into the working set by key. Sub entries go only into their
        // parent's map, so they reach the store when persist processes that parent from the
        // working set.
        if (entry.getType() == EntryType.ENTRY) {
            entries.put(entryImpl.getKey().getObjectValue(), entryImpl);
        } else {
            EntryImpl parent = entryImpl.getParentEntry();
            parent.getSubEntries().put(entryImpl.getKey().getObjectValue(), entryImpl);
        }
    }

    @Override
    public void clear() {
        // Drops every unpersisted change in the working set; the entry store is not touched.
        entries.clear();
    }

    /**
     * Find EntryImpl matching key.
     * 
     * @param parent
     *            EntryImpl to search
     * @param key
     *            to search EntryImpl
     * @return Entry
     */
    public Entry getSubEntry(final EntryImpl parent, final ValueImpl key) {
        validateNullArgument(key);

        // The parent's own sub-entry map is tried first, so sub entries that were added or loaded
        // earlier are returned as they are.
        Map<Object, EntryImpl> subEntries = parent.getSubEntries();
        EntryImpl subEntryImpl = subEntries.get(key.getObjectValue());
        if (subEntryImpl == null) {
            // The stored parent is looked up by key directly, with no keyLocateTag check; a stored
            // sub entry is cloned and cached in the parent's map.
            EntryImpl storedParentEntry = getEntryStore().get(parent.getKey().getObjectValue());
            if (storedParentEntry != null) {
                subEntryImpl = storedParentEntry.getSubEntries().get(key.getObjectValue());
                if (subEntryImpl != null) {
                    try {
                        subEntryImpl = subEntryImpl.clone();
                    } catch (CloneNotSupportedException e) {
                        subEntryImpl = null;
                    }
                    subEntries.put(key.getObjectValue(), subEntryImpl);
                }
            }
        }

        return subEntryImpl;
    }

    @Override
    public Entry getEntry(final Entry parent, final long key) {
        return getSubEntry((EntryImpl) parent, new ValueImpl(key));
    }

    @Override
    public Entry getEntry(final Entry parent, final int key) {
        return getSubEntry((EntryImpl) parent, new ValueImpl(key));
    }

    @Override
    public Entry getEntry(final Entry parent, final double key) {
        return getSubEntry((EntryImpl) parent, new ValueImpl(key));
    }

    @Override
    public Entry getEntry(final Entry parent, final Calendar key) {
        return getSubEntry((EntryImpl) parent, new ValueImpl(key));
    }

    @Override
    public Entry getEntry(final Entry parent, final String key) {
        return getSubEntry((EntryImpl) parent, new ValueImpl(key));
    }

    @Override
    public List<Entry> getSubEntries(final int key) {
        Query query = createSubEntryQuery();
        // An ENTRY-level key criterion selects the sub entries whose parent key equals key.
        query.addKeyCriterion(EntryType.ENTRY, CriterionOperation.EQUALS, key);
        return executeQuery(query);
    }

    @Override
    public List<Entry> getSubEntries(final double key) {
        Query query = createSubEntryQuery();
        query.addKeyCriterion(EntryType.ENTRY, CriterionOperation.EQUALS, key);
        return executeQuery(query);
    }

    @Override
    public List<Entry> getSubEntries(final long key) {
        Query query = createSubEntryQuery();
        query.addKeyCriterion(EntryType.ENTRY, CriterionOperation.EQUALS, key);
        return executeQuery(query);
    }

    @Override
    public List<Entry> getSubEntries(final Calendar key) {
        Query query = createSubEntryQuery();
        query.addKeyCriterion(EntryType.ENTRY, CriterionOperation.EQUALS, key);
        return executeQuery(query);
    }

    @Override
    public List<Entry> getSubEntries(final String key) {
        Query query = createSubEntryQuery();
        query.addKeyCriterion(EntryType.ENTRY, CriterionOperation.EQUALS, key);
        return executeQuery(query);
    }

    /**
     * Execute sub entry query.
     * 
     * @param query
     *            to execute
     * @return list of matching subentries
     */
    private List<Entry> executeQuery(final Query query) {
        ArrayList<Entry> queryResult = new ArrayList<Entry>();
        for (QueryResultEntry resultEntry : query.execute()) {
            // Each result is turned into the working copy. For a parent key of 7, getEntry(7)
            // loads the parent from the working set or store. getSubEntry then returns its cached
            // or freshly cloned sub entry instead of the query's result object.
            EntryImpl entry = getEntry(((EntryImpl) resultEntry.getParentEntry()).getKey());
            Entry subEntry = getSubEntry(entry, ((EntryImpl) resultEntry.getEntry()).getKey());
            queryResult.add(subEntry);
        }
        return queryResult;
    }

    @Override
    public void setTags(Tag... tags) {
        // The array is stored as given; createEntryQuery and createSubEntryQuery pass it to each
        // new query.
        this.tags = tags;
    }

    @Override
    public Tag[] getTags() {
        return tags;
    }

    @Override
    public Tag getKeyLocateTag() {
        return keyLocateTag;
    }

    @Override
    public void setKeyLocateTag(Tag keyLocateTag) {
        // Affects only later store lookups; entries already cached in the working set are not
        // checked again.
        this.keyLocateTag = keyLocateTag;
        
    }
    
    @Override
    public EntrySpaceModel getEntrySpaceModel() {
        return this.model;
    }
}
