package com.peltedex.datastorage.impl.common;

import com.peltedex.datastorage.api.Entry;
import com.peltedex.datastorage.api.QueryResultEntry;

/**
 * One query hit; for an entry query the entry is its own parent.
 */
public class QueryResultEntryImpl implements QueryResultEntry {

	private final Entry parentEntry;
	private final Entry entry;

	public QueryResultEntryImpl(Entry parentEntry, Entry entry) {
		this.parentEntry = parentEntry;
		this.entry = entry;
	}

	@Override
	public Entry getParentEntry() {
		return parentEntry;
	}

	@Override
	public Entry getEntry() {
		return entry;
	}
}
