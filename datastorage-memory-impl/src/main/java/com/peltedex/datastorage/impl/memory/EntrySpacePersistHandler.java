package com.peltedex.datastorage.impl.memory;

import com.peltedex.datastorage.api.Attribute;
import com.peltedex.datastorage.api.DataStorageRuntimeException;
import com.peltedex.datastorage.api.DuplicateEntryException;
import com.peltedex.datastorage.api.StaleEntryException;
import com.peltedex.datastorage.api.Tag;
import com.peltedex.datastorage.api.Value;
import com.peltedex.datastorage.impl.common.AttributeImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Persist changes made in memory.
 * 
 */
public class EntrySpacePersistHandler {
    /**
     * Collects and validates the changes of each working entry, then applies them in
     * commitChanges. The store is not written before commitChanges.
     */
    private Map<Object, EntryImpl> entryStore;
    private EntrySpaceImpl entrySpace;
    /**
     * Keyed by entry key, so two new entries with the same key in one persist are detected as
     * duplicates.
     */
    private Map<Object, EntryImpl> added = new HashMap<Object, EntryImpl>();
    private List<EntryImpl> removed = new ArrayList<EntryImpl>();
    private List<EntryImpl> modified = new ArrayList<EntryImpl>();

    /**
     * Constructor.
     * 
     * @param entryStore
     *            hold persisted entries
     * @param entrySpace
     *            holds entries not yet persisted
     */
    public EntrySpacePersistHandler(final Map<Object, EntryImpl> entryStore, final EntrySpaceImpl entrySpace) {
        this.entryStore = entryStore;
        this.entrySpace = entrySpace;
    }
    
    /**
     * Store entry for persist.
     * 
     * @param entry to persist
     * @throws DuplicateEntryException Duplicated entry not allowed
     * @throws StaleEntryException Stale entries not allowed
     */
    public void processChanges(EntryImpl entry) throws DuplicateEntryException, StaleEntryException {
        // Removal is checked first and takes precedence over the new and modified flags. New
        // entries are duplicate-checked, and modified ones and those with only sub entry changes
        // version-checked.
        if (entry.isRemoved()) {
            // Entry will be removed
            removed.add(entry);
        } else if (entry.isNew()) {
            // It is a new entry
            abortIfDuplicatedEntry(entry);
            processEntryForNew(entry);
        } else if (entry.isModified()) {
            // Entry data has been modified
            verifyEntryVersion(entry);
            processEntryForModify(entry);
        } else if (entry.areSubEntriesModified()) {
            verifyEntryVersion(entry);
            processEntryForModify(entry);
        }
    }

    /**
     * Process entry for modification.
     * 
     * @param entry to process
     * @throws DuplicateEntryException thrown if duplicate entry found
     * @throws StaleEntryException thrown if stale entry found
     */
    private void processEntryForModify(EntryImpl entry) throws DuplicateEntryException, StaleEntryException {
        // The clone is taken from the local entry. cloneEntry only uses the store to require that
        // the entry already exists there.
        EntryImpl clonedEntry = cloneEntry(entry);
        processSubEntries(clonedEntry, entry);
        
        // Amend entry with values that are still persisted
        amendEntryValues(clonedEntry, entry);
        // Every sub entry left in the clone must also exist in the original map, or
        // amendEntryValues fails on null.
        amendSubEntriesValues(clonedEntry.getSubEntries(), entry.getSubEntries());

        modified.add(clonedEntry);
    }

    /**
     * Process entry for added.
     * 
     * @param entry to process.
     * @throws DuplicateEntryException thrown if duplicate entry found
     * @throws StaleEntryException thrown if stale entry found
     */
    private void processEntryForNew(EntryImpl entry) throws DuplicateEntryException, StaleEntryException {
        // Use a clone for persistence
        EntryImpl clonedEntry = null; 
        try {
            clonedEntry = entry.clone();
        } catch (CloneNotSupportedException e) {
            // If cloning fails, the entry is skipped and not persisted.
            return;
        }

        // Amend entry with values that are still persisted
        amendEntryValues(clonedEntry, entry);
        amendSubEntriesValues(clonedEntry.getSubEntries(), entry.getSubEntries());

        added.put(clonedEntry.getKey().getObjectValue(), clonedEntry);
    }

    /**
     * Amend modified sub-entries with persisted data.
     * 
     * @param cloneSubEntries based on persisted sub-entries
     * @param originalSubEntries that need amend
     */
    private void amendSubEntriesValues(Map<Object, EntryImpl> cloneSubEntries, Map<Object, EntryImpl> originalSubEntries) {
        for (EntryImpl cloneSubEntry : cloneSubEntries.values()) {
            EntryImpl originalSubEntry = originalSubEntries.get(cloneSubEntry.getKey().getObjectValue());
            
            amendEntryValues(cloneSubEntry, originalSubEntry);
        }
    }
    
    /**
     * Amend modified entries with persisted data.
     * 
     * @param cloneEntry based on persisted
     * @param originalEntry that need amend
     */
    private void amendEntryValues(EntryImpl cloneEntry, EntryImpl originalEntry) {
        // Attributes marked removed on the local entry get placeholder values on the clone. These
        // are -1 for int and long, -1.0 for double, false for boolean and null for calendar.
        // Indexed strings become "" and unindexed strings are dropped. Every clone attribute must
        // exist on the original.
        for (Attribute cloneAttribute : cloneEntry.getAttributes()) {
            AttributeImpl originalAttr = (AttributeImpl)originalEntry.getAttribute(cloneAttribute.getName());
            if (originalAttr.isRemoved()) {
                switch (cloneAttribute.getType()) {
                    case INT:
                        // Removal of value in index not supported.
                        cloneAttribute.setIntValue(-1);
                        break;
                    case BOOLEAN:
                        // Removal of value in index not supported.
                        cloneAttribute.setBooleanValue(false);
                        break;
                    case STRING:
                        if (originalAttr.isIndexed()) {
                            // Removal of values from indexes not supported
                            cloneAttribute.setStringValue("");
                        } else {
                            // No index, thus clean from persisted data
                            cloneEntry.getAttributesMap().remove(cloneAttribute.getName());
                        }
                        break;
                    case LONG:
                        // Removal of value in index not supported.
                        cloneAttribute.setLongValue(-1L);
                        break;
                    case DOUBLE:
                        // Removal of value in index not supported.
                        cloneAttribute.setDoubleValue(-1.0);
                        break;
                    case CALENDAR:
                        // Removal of value in index not supported.
                        cloneAttribute.setCalendarValue(null);
                        break;
                    default:
                        throw new DataStorageRuntimeException("Unsupport value type");
                }
            }
        }
    }

    /**
     * Verify stored entry version with version of 
     * local entry.
     * 
     * @param entry to verify
     * @throws StaleEntryException Stored entry is newer
     */
    private void verifyEntryVersion(EntryImpl entry) throws StaleEntryException {
        // The stored entry must exist. For example, a copy read at version 3 is stale once a
        // commit has raised the stored version to 4.
        if (entryStore.get(entry.getKey().getObjectValue()).getVersion()
                .longValue() != entry.getVersion()
                .longValue()) {
            throw new StaleEntryException(String.format("Entry with key \"%s\" is stale, retry the operation.",
                    entry.getKey().getObjectValue().toString()));
        }
    }

    /**
     * Verify stored sub entry version with local version
     * of sub entry.
     * 
     * @param parentKey of sub entry
     * @param entry to verify
     * @throws StaleEntryException Stored entry is newer
     */
    private void verifySubEntryVersion(Value parentKey, EntryImpl entry) throws StaleEntryException {
        // The stored parent and its stored sub entry must both exist, or this fails on null.
        if (entryStore.get(parentKey.getObjectValue()).getSubEntries()
                .get(entry.getKey().getObjectValue()).getVersion().longValue() != entry.getVersion()
                    .longValue()) {
            throw new StaleEntryException(String.format("Sub entry with key \"%s\" is stale, retry the operation.",
                    entry.getKey().getObjectValue().toString()));
        }
    }

    /**
     * Commit changes i.e. persist data.
     */
    public void commitChanges() {
        // Persist new entries
        for (EntryImpl entry : added.values()) {
            // New entries are stored as cloned, keeping their current version.
            setTags(entry);
            entryStore.put(entry.getKey().getObjectValue(), entry);
        }

        // Persist modified entries
        for (EntryImpl entry : modified) {
            // Modified entries are stored with their version raised by one, e.g. 3 to 4. Copies
            // still holding 3 then fail the version check.
            entry.getVersion().incrementAndGet();
            setTags(entry);
            entryStore.put(entry.getKey().getObjectValue(), entry);
        }

        // Remove entries
        for (EntryImpl entry : removed) {
            // Removals run last. An entry lands in only one of the three collections, since
            // processChanges picks a single branch.
            entryStore.remove(entry.getKey().getObjectValue());
        }
    }

    /**
     * Set entry space tags on entry.
     * 
     * @param entry to set tags on
     */
    private void setTags(EntryImpl entry) {
        Tag[] tags = entrySpace.getTags();
        // With no space tags, the entry keeps whatever tags it already has.
        if (tags == null || tags.length == 0) {
            return;
        }
        
        entry.setTags(tags);
    }

    /**
     * Process all sub entries of perspective entry.
     * 
     * @param clonedEntry to process
     * @param entry with updates
     * @throws DuplicateEntryException thrown if duplicate entry found
     * @throws StaleEntryException thrown if stale entry found
     */
    private void processSubEntries(EntryImpl clonedEntry, EntryImpl entry) throws DuplicateEntryException, StaleEntryException {
        // Removed sub entries are deleted from the clone. New ones are duplicate-checked against
        // the stored parent and modified ones version-checked. Every other sub entry is recloned
        // onto the clone.
        for (EntryImpl subEntry : entry.getSubEntries().values()) {
            if (subEntry.isRemoved()) {
                clonedEntry.getSubEntries().remove(subEntry.getKey().getObjectValue());
            } else if (subEntry.isNew()) {
                abortIfDuplicatedSubEntry(subEntry.getKey(), entry);
                processSubEntry(clonedEntry, subEntry);
            } else if (subEntry.isModified()) {
                verifySubEntryVersion(entry.getKey(), subEntry);
                processSubEntry(clonedEntry, subEntry);
            } else {
                 processSubEntry(clonedEntry, subEntry);
            }
        }
    }
    
    /**
     * Create a clone of sub entry for persistence and
     * store it on parent entry of sub entry.
     *  
     * @param parentEntry of sub entry
     * @param subEntry for persistence
     */
    private void processSubEntry(EntryImpl parentEntry, EntryImpl subEntry) {
        EntryImpl clonedSubEntry = null;
        // New sub entries are cloned directly. Others go through cloneSubEntry, which requires
        // them under the stored parent.
        if (subEntry.isNew()) {
            try {
                clonedSubEntry = subEntry.clone();
            } catch (CloneNotSupportedException e) {
                return;
            }
        } else {
            clonedSubEntry = cloneSubEntry(subEntry, parentEntry);
        }
        
        // Put the sub entry under parent entry
        parentEntry.getSubEntries().put(clonedSubEntry.getKey().getObjectValue(), clonedSubEntry);
        
        // Only modified sub entries get a higher version, and it is raised on the clone put under
        // the parent.
        if (subEntry.isModified()) {
            // Increase sub entry version
            clonedSubEntry.getVersion().incrementAndGet();
        }
    }

    /**
     * Clone entry and validate that is found in entry store.
     * 
     * @param entry
     *            to clone
     * @return cloned entry
     */
    private EntryImpl cloneEntry(EntryImpl entry) {
        EntryImpl storedEntry = entryStore.get(entry.getKey().getObjectValue());

        // Modifying an entry that was never stored is an error, not an insert.
        if (storedEntry == null) {
            throw new DataStorageRuntimeException("Entry not found " + entry.getKey().getObjectValue());
        }

        try {
            return entry.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }
    
    /**
     * Clone sub entry and validate that is found in entry
     * store under parent entry.
     * 
     * @param entry to clone
     * @param parent of sub entry
     * @return cloned sub entry
     */
    private EntryImpl cloneSubEntry(EntryImpl entry, EntryImpl parent) {
        // The stored parent must exist, or this fails on null before the sub entry check.
        EntryImpl storedEntry = entryStore.get(parent.getKey().getObjectValue())
            .getSubEntries().get(entry.getKey().getObjectValue());
        
        if (storedEntry == null) {
            throw new DataStorageRuntimeException("Entry not found " + entry.getKey().getObjectValue());
        }
        
        try {
            return entry.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    /**
     * Abort if entry already exists.
     * 
     * @param entry to verify
     * @throws DuplicateEntryException thrown if duplicate entry exists
     */
    private void abortIfDuplicatedEntry(EntryImpl entry) throws DuplicateEntryException {
        // Checked against both the store and new entries already accepted in this persist.
        if (entryStore.containsKey(entry.getKey().getObjectValue())
                || added.containsKey(entry.getKey().getObjectValue())) {
            throw new DuplicateEntryException(String.format(
                    "Entry with key \"%s\" already exists.", entry.getKey().getObjectValue().toString()));
        }
    }
    
    /**
     * Abort if sub entry already exists.
     * 
     * @param key to identify the sub entry
     * @param parent of sub entry
     * @throws DuplicateEntryException thrown if duplicate entry exists
     */
    private void abortIfDuplicatedSubEntry(Value key, EntryImpl parent) throws DuplicateEntryException {
        // The stored parent must exist. This is reached only for entries being modified, which
        // already exist in the store.
        if (entryStore.get(parent.getKey().getObjectValue())
                .getSubEntries().containsKey(key.getObjectValue())) {
            throw new DuplicateEntryException(String.format(
                    "Sub entry with key \"%s\" already exists.", key.getObjectValue().toString()));
        }
    }
}
