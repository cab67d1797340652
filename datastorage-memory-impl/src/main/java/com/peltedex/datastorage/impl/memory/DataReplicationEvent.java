/*
 * Event that carries entries written to one entry space by a client to the other storage nodes.
 * DataStorageImpl receives it on its replication topic and persists the entries into its own store
 * for the named space.
 */
package com.peltedex.datastorage.impl.memory;

import com.peltedex.datastorage.impl.common.AbstractDataStorageEvent;

import java.util.Map;

/**
 * This event data contains entries to be replicate.
 *
 */
public class DataReplicationEvent extends AbstractDataStorageEvent {

    private String entrySpaceName;

    /**
     * Keyed by each entry's key object value. The caller's map is kept by reference, not copied.
     */
    private Map<Object, EntryImpl> entries;

    public DataReplicationEvent(final String clientId, final String entrySpaceName,
        final Map<Object, EntryImpl> entries) {
        super(clientId);
        this.entrySpaceName = entrySpaceName;
        this.entries = entries;
    }

    public Map<Object, EntryImpl> getEntries() {

        return entries;
    }

    public String getEntrySpaceName() {
        return entrySpaceName;
    }
}
