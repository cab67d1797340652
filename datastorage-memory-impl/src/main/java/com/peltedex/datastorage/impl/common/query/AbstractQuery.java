package com.peltedex.datastorage.impl.common.query;

import com.peltedex.datastorage.api.EntrySpace;
import com.peltedex.datastorage.api.EntryType;
import com.peltedex.datastorage.api.Query;
import com.peltedex.datastorage.api.SortType;
import com.peltedex.datastorage.common.SortCriterion;
import com.peltedex.datastorage.common.SortCriterion.SortCriterionType;

/**
 * What every query holds: its entry space, whether it returns entries or sub entries, and its
 * sort criterion.
 */
public abstract class AbstractQuery implements Query {

	/**
	 * Whether a query returns entries or sub entries.
	 */
	public enum Type {
		ENTRY,
		SUB_ENTRY;
	}

	private EntrySpace entrySpace;
	private Type type;
	private SortCriterion sortCriterion;

	public EntrySpace getEntrySpace() {
		return entrySpace;
	}

	public void setEntrySpace(EntrySpace entrySpace) {
		this.entrySpace = entrySpace;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public boolean isEntryQuery() {
		return type == Type.ENTRY;
	}

	public boolean isSubEntryQuery() {
		return type == Type.SUB_ENTRY;
	}

	/**
	 * The memory storage always returns whole entries, so the flag changes nothing.
	 */
	@Override
	public void setKeysOnly(boolean keysOnly) {
	}

	@Override
	public void sortByKey(EntryType entryType, SortType sortType) {
		sortCriterion = new SortCriterion(SortCriterionType.KEY, entryType, sortType, null);
	}

	@Override
	public void sortByIndex(EntryType entryType, SortType sortType, String indexName) {
		sortCriterion = new SortCriterion(SortCriterionType.INDEX, entryType, sortType, indexName);
	}

	/**
	 * The sort that was set last, or null when none was set.
	 */
	public SortCriterion getSortCriterion() {
		return sortCriterion;
	}
}
