/*
 * Iterable query results, with their size given by getResultSize.
 */
package com.peltedex.datastorage.api;

public interface QueryResult extends Iterable<QueryResultEntry> {

	int getResultSize();

}
