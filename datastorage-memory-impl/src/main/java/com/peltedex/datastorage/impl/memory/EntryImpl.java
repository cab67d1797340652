/*
 * Holds one stored entry in memory: its key, type, version, attributes, its tags by name, a parent
 * link and its direct sub-entries keyed by key object value. DataStorageImpl uses hasTags to
 * decide which entries removeEntries deletes. clone builds an independent copy of the entry and
 * one level of its sub-entries through the copy constructor.
 */
package com.peltedex.datastorage.impl.memory;

import com.peltedex.datastorage.api.EntryType;
import com.peltedex.datastorage.api.Tag;
import com.peltedex.datastorage.impl.common.AbstractEntry;
import com.peltedex.datastorage.impl.common.AttributeImpl;
import com.peltedex.datastorage.impl.common.PersistentState;
import com.peltedex.datastorage.impl.common.ValueImpl;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * EntryImpl according to the configuration to generate tree structure.
 *
 */
public class EntryImpl extends AbstractEntry implements Cloneable {

    private static final long serialVersionUID = -7912394574037368419L;

    // Status maintained by this instance
    private Map<Object, EntryImpl> subEntries = new ConcurrentHashMap<Object, EntryImpl>();

    // store as Transient variable only guaranteed to exist for the life
    // time of this instance.
    private transient EntrySpaceImpl entrySpace;

    /**
     * Keyed by tag name, so an entry holds at most one value per tag name.
     */
    private Map<String, Tag> tags = new HashMap<String, Tag>();

    /**
     * Null for a top-level entry. Returned by both getParentEntry overloads, whatever key is
     * passed.
     */
    private EntryImpl parentEntry;

    /**
     * The entry space must be non-null, because its model is read here.
     */
    public EntryImpl(final ValueImpl key, final EntrySpaceImpl entrySpace, final EntryType type,
        final EntryImpl parentEntry, final PersistentState persistentState) {
        this(key, type, parentEntry, persistentState);
        this.entrySpace = entrySpace;
        setEntrySpaceModel(entrySpace.getEntrySpaceModel());
    }

    private EntryImpl(final ValueImpl key, final EntryType type, final EntryImpl parentEntry,
        final PersistentState persistentState) {
        setKey(key);
        setType(type);
        this.parentEntry = parentEntry;

        setPersistentState(persistentState);
        // Every new entry starts at version 1.
        setVersion(new AtomicLong(1));

    }

    // constructor to instance a new EntryImpl object according to the input EntryImpl entry
    public EntryImpl(final EntryImpl entry, final EntrySpaceImpl entrySpace,
        final EntryImpl parentEntry) {

        // The key is copied and the version gets its own AtomicLong, so later changes to the
        // source do not affect this copy. The state is UNMODIFIED and tags and sub-entries start
        // empty.
        setKey(new ValueImpl(entry.getKey()));
        setType(entry.getType());
        setPersistentState(PersistentState.UNMODIFIED);
        this.entrySpace = entrySpace;
        this.parentEntry = parentEntry;
        setVersion(new AtomicLong(entry.getVersion().longValue()));
        setEntrySpaceModel(entrySpace.getEntrySpaceModel());
        doSetValues(entry.getAttributesMap());
    }

    /**
     * Looks only at direct sub-entries and returns true at the first modified one.
     */
    public boolean areSubEntriesModified() {

        for (EntryImpl entry : subEntries.values()) {

            if (entry.isModified()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Date getLastAccessed() {
        // Returns the current time on each call rather than a stored access time.
        return new Date();
    }

    /**
     * True only when every given tag is present by name with an equal value. Extra tags on the
     * entry are ignored. Example: with tags {region=a, env=x}, hasTags(region=a) is true and
     * hasTags(region=b) or hasTags(zone=c) is false. An empty argument is true.
     */
    public boolean hasTags(final Tag... tags) {

        for (Tag tag : tags) {

            if (this.tags.containsKey(tag.getName())) {
                if (this.tags.get(tag.getName()).getValue().equals(tag.getValue()) == false) {
                    return false;
                }

            }
            else {
                return false;
            }
        }

        return true;
    }

    @Override
    protected AbstractEntry getParentEntry(final ValueImpl parentKey) {
        return parentEntry;
    }

    public EntryImpl getParentEntry() {
        return parentEntry;
    }

    public Map<Object, EntryImpl> getSubEntries() {
        return subEntries;
    }

    /**
     * A tag whose name is already present replaces the earlier one.
     */
    public void setTags(final Tag... tags) {

        for (Tag tag : tags) {

            this.tags.put(tag.getName(), tag);
        }
    }

    @Override
    protected void doSetValues(final Map<String, AttributeImpl> inputAttributes) {

        for (Map.Entry<String, AttributeImpl> entry : inputAttributes.entrySet()) {
            // Each attribute is copied, so the copy does not share attribute objects with its
            // source.
            doSetValue(entry.getKey(), new AttributeImpl(entry.getValue()));

        }
    }

    @Override
    public EntryImpl clone() throws CloneNotSupportedException {

        // Clone data from this entry and its hierarchy and return EntryImpl object
        super.clone();

        // 1. first clone the entry itself by the EntryImpl copy constructor
        EntryImpl cloneEntry = new EntryImpl(this, entrySpace, parentEntry);

        // 2. second clone the direct sub entries and add each to the cloned parent
        for (EntryImpl subEntry : this.getSubEntries().values()) {

            // Each direct sub-entry is copied with the clone as its parent. The copies start with
            // empty sub-entry maps, so deeper levels are not copied.
            EntryImpl cloneSubEntry = new EntryImpl(subEntry, entrySpace, cloneEntry);

            // Keyed by the copied key's object value, matching how sub-entries are looked up
            // elsewhere.
            cloneEntry.getSubEntries().put(cloneSubEntry.getKey().getObjectValue(), cloneSubEntry);

        }

        return cloneEntry;
    }

}
