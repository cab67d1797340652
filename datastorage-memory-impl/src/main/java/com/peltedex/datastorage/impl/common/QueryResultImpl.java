/*
 * Wraps the given list of hits without copying it, so iteration and the result size both read the
 * caller's list directly, and later changes to that list show through here.
 */
package com.peltedex.datastorage.impl.common;

import com.peltedex.datastorage.api.QueryResult;
import com.peltedex.datastorage.api.QueryResultEntry;

import java.util.Iterator;
import java.util.List;

/**
 * The hits of a query, in their sorted and limited order.
 */
public class QueryResultImpl implements QueryResult {

	private final List<QueryResultEntry> entries;

	public QueryResultImpl(List<QueryResultEntry> entries) {
		this.entries = entries;
	}

	@Override
	public Iterator<QueryResultEntry> iterator() {
		return entries.iterator();
	}

	@Override
	public int getResultSize() {
		return entries.size();
	}
}
