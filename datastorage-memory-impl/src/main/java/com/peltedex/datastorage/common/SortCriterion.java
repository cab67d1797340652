package com.peltedex.datastorage.common;

import com.peltedex.datastorage.api.EntryType;
import com.peltedex.datastorage.api.SortType;

/**
 * How a query sorts its results: by key or by an index attribute, of entries or of sub entries,
 * in one direction.
 */
public class SortCriterion {

	/**
	 * Whether the key or an index attribute orders the results.
	 */
	public enum SortCriterionType {
		KEY,
		INDEX;
	}

	private final SortCriterionType sortCriterionType;
	private final EntryType entryType;
	private final SortType sortType;
	private final String indexName;

	public SortCriterion(SortCriterionType sortCriterionType, EntryType entryType, SortType sortType, String indexName) {
		this.sortCriterionType = sortCriterionType;
		this.entryType = entryType;
		this.sortType = sortType;
		this.indexName = indexName;
	}

	public SortCriterionType getSortCriterionType() {
		return sortCriterionType;
	}

	public EntryType getEntryType() {
		return entryType;
	}

	public SortType getSortType() {
		return sortType;
	}

	/**
	 * The alias of the index attribute, or null for a sort by key.
	 */
	public String getIndexName() {
		return indexName;
	}
}
