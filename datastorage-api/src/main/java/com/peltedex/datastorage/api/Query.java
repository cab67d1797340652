/*
 * Builds and runs a search over an entry space. Callers add key or index criteria for an
 * EntryType, each with a CriterionOperation and typed varargs values. They may then set a limit,
 * an offset or a sort order, and finally call execute for the results or count for how many there
 * are.
 */
package com.peltedex.datastorage.api;

import java.util.Calendar;

public interface Query {

	void setKeysOnly(boolean keysOnly);

	QueryResult execute();

	int count();

	void addKeyCriterion(EntryType type, CriterionOperation operation, String... string);

	void addKeyCriterion(EntryType type, CriterionOperation operation, Double... doubles);

	void addKeyCriterion(EntryType type, CriterionOperation operation, Calendar... calendar);

	void addKeyCriterion(EntryType type, CriterionOperation operation, Integer... integers);

	void addKeyCriterion(EntryType type, CriterionOperation operation, Long... longs);

	/**
	 * Index criteria name their index attribute through indexName, and Boolean values are accepted
	 * only here, since addKeyCriterion has no Boolean overload.
	 */
	void addIndexCriterion(EntryType type, CriterionOperation operation, String indexName, Integer... integers);

	void addIndexCriterion(EntryType type, CriterionOperation operation, String indexName, Long... longs);

	void addIndexCriterion(EntryType type, CriterionOperation operation, String indexName, Double... doubles);

	void addIndexCriterion(EntryType type, CriterionOperation operation, String indexName, Boolean... booleans);

	void addIndexCriterion(EntryType type, CriterionOperation operation, String indexName, String... strings);

	void addIndexCriterion(EntryType type, CriterionOperation operation, String indexName, Calendar... calendars);

	void setLimit(int limit);

	/**
	 * This overload adds a starting offset in front of the limit.
	 */
	void setLimit(int offset, int limit);

	void sortByKey(EntryType type, SortType sortType);

	void sortByIndex(EntryType type, SortType sortType, String indexName);

}
