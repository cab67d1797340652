/*
 * Orders query results by the key of each result's own entry, ascending or descending as the
 * criterion's sort type says, and puts a null key before a non-null one. EntryIndexSorter falls
 * back to it when two sort values tie.
 */
package com.peltedex.datastorage.impl.memory;

import com.peltedex.datastorage.api.QueryResultEntry;
import com.peltedex.datastorage.common.SortCriterion;
import com.peltedex.datastorage.impl.common.ValueImpl;

import java.util.Comparator;

/**
 * Sorts list of {@link QueryResultEntry} based on provided {@link SortCriterion}
 * 
 */
public class EntryKeySorter implements Comparator<QueryResultEntry> {

    private final SortCriterion sortCriterion;

    /**
     * Create sorter for provided criterion.
     * 
     * @param sortCriterion
     *            to sort by.
     */
    public EntryKeySorter(SortCriterion sortCriterion) {
        super();
        this.sortCriterion = sortCriterion;
    }

    @Override
    public int compare(QueryResultEntry r1, QueryResultEntry r2) {
        ValueImpl l1 = getSortValue(r1);
        ValueImpl l2 = getSortValue(r2);
        
        ValueImpl source = null;
        ValueImpl target = null;
        // DESC swaps the two keys, so the one compareTo call below yields the reversed order
        // without negating its result.
        switch (sortCriterion.getSortType()) {
            case ASC:
                source = l1;
                target = l2;
                break;
            case DESC:
                source = l2;
                target = l1;
                break;
            default:
                break;
        }

        if (source == null) {
            return -1;
        }
        
        if (target == null) {
            return 1;
        }
        
        return source.compareTo(target);
    }

    private ValueImpl getSortValue(QueryResultEntry entry) {
        // The cast requires every result entry to be an EntryImpl; any other Entry type throws
        // ClassCastException.
        return ((EntryImpl) entry.getEntry()).getKey();
    }
}
