package com.peltedex.datastorage.impl.memory;

import com.peltedex.datastorage.api.DataStorageRuntimeException;
import com.peltedex.datastorage.api.Entry;
import com.peltedex.datastorage.api.EntryType;
import com.peltedex.datastorage.api.QueryResultEntry;
import com.peltedex.datastorage.common.SortCriterion;
import com.peltedex.datastorage.impl.common.AttributeImpl;
import com.peltedex.datastorage.impl.common.ValueImpl;

import java.util.Comparator;

/**
 * Sorts list of {@link QueryResultEntry} based on provided {@link SortCriterion}
 * 
 */
public class EntryIndexSorter implements Comparator<QueryResultEntry> {
    /**
     * Orders query results by the value of one attribute named by the criterion. Ties fall back to
     * the entry key.
     */
    private final SortCriterion sortCriterion;

    /**
     * Create sorter for provided criterion.
     * 
     * @param sortCriterion
     *            to sort by.
     */
    public EntryIndexSorter(SortCriterion sortCriterion) {
        this.sortCriterion = sortCriterion;
    }

    @Override
    public int compare(QueryResultEntry r1, QueryResultEntry r2) {
        ValueImpl s1 = getSortValue(r1);
        ValueImpl s2 = getSortValue(r2);
        
        // DESC swaps the operands to reverse the order. Any other sort type leaves both null, so
        // compare returns -1.
        ValueImpl source = null;
        ValueImpl target = null;
        switch (sortCriterion.getSortType()) {
            case ASC:
                source = s1;
                target = s2;
                break;
            case DESC:
                source = s2;
                target = s1;
                break;
            default:
                break;
        }

        // A null source value sorts before the other result. Two null values tie and fall back
        // to the entry key.
        if (source == null) {
            return (target == null) ? new EntryKeySorter(sortCriterion).compare(r1, r2) : -1;
        }
        
        if (target == null) {
            return 1;
        }
        
        int result = source.compareTo(target);
        // On equal values the key comparator uses the same criterion, so keys follow the same
        // direction.
        if (result == 0) {
            EntryKeySorter keySorter = new EntryKeySorter(sortCriterion);
            result = keySorter.compare(r1, r2);
        }
        
        return result;
    }

    /**
     * For an ENTRY criterion, a sub entry result is sorted by its parent's attribute. A SUB_ENTRY
     * criterion on an entry-level result throws.
     */
    private ValueImpl getSortValue(QueryResultEntry resultEntry) {
        ValueImpl sortValue = null;
        Entry entry = null;
        
        switch (sortCriterion.getEntryType()) {
            case ENTRY:
                entry = resultEntry.getEntry();
                if (entry.getType().equals(EntryType.SUB_ENTRY)) {
                    entry = resultEntry.getParentEntry();
                }
                break;
            case SUB_ENTRY:
                entry = resultEntry.getEntry();
                if (entry.getType().equals(EntryType.ENTRY)) {
                    throw new DataStorageRuntimeException("Sorting on sub entry level for entry level queries is not supported");
                }
                break;
            default:
                break;
        }
        
        // An unmatched criterion entry type leaves entry null, which yields a null sort value, as
        // does an entry without the attribute.
        if (entry != null && entry.getAttribute(sortCriterion.getIndexName()) != null) {
            sortValue = ((AttributeImpl)entry.getAttribute(sortCriterion.getIndexName())).getObjectValue();
        }
        
        return sortValue;
    }
}
