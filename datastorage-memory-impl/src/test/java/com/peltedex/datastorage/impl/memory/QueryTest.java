package com.peltedex.datastorage.impl.memory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.peltedex.datastorage.api.CriterionOperation;
import com.peltedex.datastorage.api.DataStorage;
import com.peltedex.datastorage.api.Entry;
import com.peltedex.datastorage.api.EntrySpace;
import com.peltedex.datastorage.api.EntryType;
import com.peltedex.datastorage.api.Query;
import com.peltedex.datastorage.api.QueryResult;
import com.peltedex.datastorage.api.QueryResultEntry;
import com.peltedex.datastorage.api.SortType;
import com.peltedex.datastorage.api.ValueType;
import com.peltedex.datastorage.management.api.EntrySpaceModel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class QueryTest {

	/** A space from a fresh factory storage, long keys, an int index "score" and long sub keys. */
	private static EntrySpace newSpace() {
		DataStorage storage = StorageFixture.newStorage();
		EntrySpaceModel model = StorageFixture.newModel(storage, "scores", ValueType.LONG, ValueType.LONG);
		model.getEntryModel().addIndexAttribute("score", ValueType.INT);
		return StorageFixture.persistAndOpen(storage, model);
	}

	/** Adds entries with the given keys and scores (a null score sets none), then persists. */
	private static void store(EntrySpace space, long[] keys, Integer[] scores) throws Exception {
		for (int i = 0; i < keys.length; i++) {
			Entry entry = space.newEntry(keys[i]);
			if (scores[i] != null) {
				entry.setValue("score", scores[i].intValue());
			}
			space.addEntry(entry);
		}
		space.persist();
	}

	/** The keys of the results' own entries, in result order, read by iteration. */
	private static List<Long> keys(QueryResult result) {
		List<Long> keys = new ArrayList<Long>();
		for (QueryResultEntry resultEntry : result) {
			keys.add(Long.valueOf(resultEntry.getEntry().getLongKey()));
		}
		return keys;
	}

	private static List<Long> list(long... values) {
		List<Long> list = new ArrayList<Long>();
		for (long value : values) {
			list.add(Long.valueOf(value));
		}
		return list;
	}

	/** A storage from the factory answers an entry query on key and index, sorted. */
	@Test
	public void queryOnFactoryStorage() throws Exception {
		EntrySpace space = newSpace();
		store(space, new long[] { 1, 2, 3, 4 }, new Integer[] { 10, 20, 30, 40 });
		Query query = space.createEntryQuery();
		query.addKeyCriterion(EntryType.ENTRY, CriterionOperation.GREATER_THAN, 1L);
		query.addIndexCriterion(EntryType.ENTRY, CriterionOperation.LESS_THAN, "score", 40);
		query.sortByKey(EntryType.ENTRY, SortType.DESC);
		QueryResult result = query.execute();
		assertEquals(2, result.getResultSize());
		assertEquals(list(3, 2), keys(result));
		assertEquals(2, query.count());
	}

	/** Each key operation selects the right keys, and criteria combine with AND. */
	@Test
	public void keyOperations() throws Exception {
		EntrySpace space = newSpace();
		store(space, new long[] { 1, 2, 3, 4, 5 }, new Integer[] { 0, 0, 0, 0, 0 });
		assertEquals(list(3), keyQuery(space, CriterionOperation.EQUALS, 3L));
		assertEquals(list(2, 4), keyQuery(space, CriterionOperation.EQUALS, 2L, 4L, 9L));
		assertEquals(list(2, 3, 4), keyQuery(space, CriterionOperation.BETWEEN, 2L, 4L));
		assertEquals(list(4, 5), keyQuery(space, CriterionOperation.GREATER_THAN, 3L));
		assertEquals(list(1, 2), keyQuery(space, CriterionOperation.LESS_THAN, 3L));
		Query query = space.createEntryQuery();
		query.addKeyCriterion(EntryType.ENTRY, CriterionOperation.GREATER_THAN, 1L);
		query.addKeyCriterion(EntryType.ENTRY, CriterionOperation.LESS_THAN, 4L);
		query.sortByKey(EntryType.ENTRY, SortType.ASC);
		assertEquals(list(2, 3), keys(query.execute()));
	}

	private static List<Long> keyQuery(EntrySpace space, CriterionOperation operation, Long... values) {
		Query query = space.createEntryQuery();
		query.addKeyCriterion(EntryType.ENTRY, operation, values);
		query.sortByKey(EntryType.ENTRY, SortType.ASC);
		return keys(query.execute());
	}

	/** Each index operation selects on the attribute value; an entry without it never matches. */
	@Test
	public void indexOperations() throws Exception {
		EntrySpace space = newSpace();
		store(space, new long[] { 1, 2, 3, 4, 5 }, new Integer[] { 50, 40, 30, 20, null });
		assertEquals(list(2, 4), indexQuery(space, CriterionOperation.EQUALS, 20, 40, 99));
		assertEquals(list(2, 3, 4), indexQuery(space, CriterionOperation.BETWEEN, 20, 40));
		assertEquals(list(1, 2), indexQuery(space, CriterionOperation.GREATER_THAN, 30));
		assertEquals(list(3, 4), indexQuery(space, CriterionOperation.LESS_THAN, 40));
	}

	private static List<Long> indexQuery(EntrySpace space, CriterionOperation operation, Integer... values) {
		Query query = space.createEntryQuery();
		query.addIndexCriterion(EntryType.ENTRY, operation, "score", values);
		query.sortByKey(EntryType.ENTRY, SortType.ASC);
		return keys(query.execute());
	}

	/**
	 * Sorts by key and by index both ways; index ties, and entries without the index, are ordered by
	 * key in the same direction, the latter first when ascending. Keys 16 and 17 share hash buckets
	 * with 0 and 1, so the store's own order is not ascending.
	 */
	@Test
	public void sorts() throws Exception {
		EntrySpace space = newSpace();
		store(space, new long[] { 17, 1, 16, 2 }, new Integer[] { 20, 30, 10, 20 });
		assertEquals(list(1, 2, 16, 17), sorted(space, null, SortType.ASC));
		assertEquals(list(17, 16, 2, 1), sorted(space, null, SortType.DESC));
		assertEquals(list(16, 2, 17, 1), sorted(space, "score", SortType.ASC));
		assertEquals(list(1, 17, 2, 16), sorted(space, "score", SortType.DESC));

		store(space, new long[] { 18, 3 }, new Integer[] { null, null });
		assertEquals(list(3, 18, 16, 2, 17, 1), sorted(space, "score", SortType.ASC));
		assertEquals(list(1, 17, 2, 16, 18, 3), sorted(space, "score", SortType.DESC));
	}

	private static List<Long> sorted(EntrySpace space, String index, SortType sortType) {
		Query query = space.createEntryQuery();
		if (index == null) {
			query.sortByKey(EntryType.ENTRY, sortType);
		} else {
			query.sortByIndex(EntryType.ENTRY, sortType, index);
		}
		return keys(query.execute());
	}

	/** Limit and offset cut the sorted results, an offset past the end to nothing; count() and getResultSize() give the page size. */
	@Test
	public void offsetAndLimit() throws Exception {
		EntrySpace space = newSpace();
		store(space, new long[] { 18, 16, 1, 17, 2 }, new Integer[] { 0, 0, 0, 0, 0 });
		Query query = space.createEntryQuery();
		query.sortByKey(EntryType.ENTRY, SortType.DESC);
		query.setLimit(2);
		assertEquals(list(18, 17), keys(query.execute()));
		assertEquals(2, query.count());

		query = space.createEntryQuery();
		query.setLimit(1, 3);
		QueryResult result = query.execute();
		assertEquals(list(2, 16, 17), keys(result));
		assertEquals(3, result.getResultSize());

		query = space.createEntryQuery();
		query.sortByKey(EntryType.ENTRY, SortType.DESC);
		query.setLimit(3, 5);
		assertEquals(list(2, 1), keys(query.execute()));
		assertEquals(2, query.count());

		query = space.createEntryQuery();
		query.setLimit(6, 2);
		assertEquals(0, query.execute().getResultSize());

		query = space.createEntryQuery();
		query.setLimit(0);
		assertEquals(0, query.execute().getResultSize());
		try {
			query.setLimit(-1);
			fail("a negative limit is refused");
		} catch (IllegalArgumentException e) {
		}
	}

	/** A sub entry query filters on its parent's key and index and on its own key. */
	@Test
	public void subEntryQueryFiltersOnParent() throws Exception {
		EntrySpace space = newSpace();
		store(space, new long[] { 1, 2, 3 }, new Integer[] { 10, 20, 30 });
		long[][] subKeys = { { 11, 12 }, { 21 }, {} };
		for (int i = 0; i < subKeys.length; i++) {
			Entry parent = space.getEntry((long) (i + 1));
			for (long subKey : subKeys[i]) {
				space.addEntry(space.newEntry(parent, subKey));
			}
		}
		space.persist();

		Query query = space.createSubEntryQuery();
		query.addKeyCriterion(EntryType.ENTRY, CriterionOperation.EQUALS, 1L);
		query.sortByKey(EntryType.SUB_ENTRY, SortType.ASC);
		QueryResult result = query.execute();
		assertEquals(list(11, 12), keys(result));
		for (QueryResultEntry resultEntry : result) {
			assertEquals(1L, resultEntry.getParentEntry().getLongKey());
		}

		query = space.createSubEntryQuery();
		query.addIndexCriterion(EntryType.ENTRY, CriterionOperation.GREATER_THAN, "score", 10);
		assertEquals(list(21), keys(query.execute()));

		query = space.createSubEntryQuery();
		query.addKeyCriterion(EntryType.SUB_ENTRY, CriterionOperation.GREATER_THAN, 11L);
		query.sortByKey(EntryType.SUB_ENTRY, SortType.DESC);
		assertEquals(list(21, 12), keys(query.execute()));

		query = space.createEntryQuery();
		query.addKeyCriterion(EntryType.SUB_ENTRY, CriterionOperation.LESS_THAN, 100L);
		query.sortByKey(EntryType.ENTRY, SortType.ASC);
		assertEquals(list(1, 2), keys(query.execute()));

		assertEquals(2, space.getSubEntries(1L).size());
		assertEquals(0, space.getSubEntries(3L).size());
	}
}
