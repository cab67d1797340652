/*
 * Runs a query over an in-memory entry space. It scans every stored entry and keeps those that
 * pass the entry key, entry index and optional locate-tag checks, then applies the sub-entry
 * checks. The matches are sorted and cut to the offset and limit. The addKeyCriterion and
 * addIndexCriterion overloads turn raw arguments into Value objects and put each criterion into
 * one of four lists, chosen by EntryType. execute reads those lists with limit, offset, tags and
 * model, so configuration, including setModel, must happen before it runs. Whether whole entries
 * or sub-entries are returned depends on isEntryQuery and isSubEntryQuery from the parent class.
 */
package com.peltedex.datastorage.impl.memory;

import com.peltedex.datastorage.api.CriterionOperation;
import com.peltedex.datastorage.api.Entry;
import com.peltedex.datastorage.api.EntryType;
import com.peltedex.datastorage.api.QueryResult;
import com.peltedex.datastorage.api.QueryResultEntry;
import com.peltedex.datastorage.api.SortType;
import com.peltedex.datastorage.api.Tag;
import com.peltedex.datastorage.api.Value;
import com.peltedex.datastorage.common.SortCriterion;
import com.peltedex.datastorage.impl.common.DataStorageHelper;
import com.peltedex.datastorage.impl.common.EntryIndexCriterionImpl;
import com.peltedex.datastorage.impl.common.EntryKeyCriterionImpl;
import com.peltedex.datastorage.impl.common.Evaluable;
import com.peltedex.datastorage.impl.common.QueryResultEntryImpl;
import com.peltedex.datastorage.impl.common.QueryResultImpl;
import com.peltedex.datastorage.impl.common.ValueImpl;
import com.peltedex.datastorage.impl.common.query.AbstractQuery;
import com.peltedex.datastorage.management.api.EntrySpaceModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * This is an implementation of {@link com.peltedex.datastorage.api.Query} interface which contains the logic for query execution.
 * 
 *
 */
public class QueryImpl extends AbstractQuery {
	/**
	 * Key criteria for top-level entries. They are ANDed and the first failure stops the check; an
	 * empty list accepts every key.
	 */
	private List<Evaluable<Value>> entryKeyCriterias = new ArrayList<Evaluable<Value>>();
	/**
	 * Key criteria for sub-entries; this list and the sub-entry index list together decide
	 * hasSubEntryCriterias.
	 */
	private List<Evaluable<Value>> subEntryKeyCriterias = new ArrayList<Evaluable<Value>>();
	/**
	 * Index criteria are evaluated against the whole entry rather than its key; all must hold.
	 */
	private List<EntryIndexCriterionImpl> entryIndexCriterias = new ArrayList<EntryIndexCriterionImpl>();
	private List<EntryIndexCriterionImpl> subEntryIndexCriterias = new ArrayList<EntryIndexCriterionImpl>();
	/**
	 * Null means no cap; setLimit only stores values of zero or more.
	 */
	private Integer limit;
	/**
	 * Null means start at 0. setLimit(int, int) stores it without a range check, and limitResult
	 * needs it to be non-negative for subList.
	 */
	private Integer offset;

	/**
	 * Combined with the model's key locate tag in getLocateTag; left null unless setTags is
	 * called.
	 */
	private Tag[] tags;
	private EntrySpaceModel model;

	/**
	 * Evaluates the configured criteria and returns the result.
	 * 
	 * @return The query result containing the entries matching the configured criteria
	 */
	@Override
	public QueryResult execute() {
		List<QueryResultEntry> entries = new ArrayList<QueryResultEntry>();
		// The store values are copied into a new list before the scan. With no sort criterion, the
		// result order is the store's iteration order.
		List<EntryImpl> allEntries = new ArrayList<EntryImpl>(((EntrySpaceImpl) getEntrySpace()).getEntryStore().values());

		for (EntryImpl entry : allEntries) {
			// The && order matters: sub-entries are only examined, and sub-entry results only
			// collected, for entries that pass the entry key, index and data location criteria.
			if (evaluateEntryKeyCriterias(entry.getKey()) && evaluateEntryIndexCriterias(entry)
					&& (getLocateTag() == null || evaluateDataLocationTagCriterias(entry)) && evaluateSubEntries(entries, entry)) {
				if (isEntryQuery())
					entries.add(new QueryResultEntryImpl(entry, entry));
			}
		}
		// Sorting happens before paging, so offset and limit select from the sorted order.
		List<QueryResultEntry> sortedEntries = sortEntries(entries);
		List<QueryResultEntry> limitResult = limitResult(sortedEntries, offset, limit);
		return new QueryResultImpl(limitResult);
	}

	/**
	 * Only reached when a locate tag exists; the entry passes only if it carries that tag.
	 */
	private boolean evaluateDataLocationTagCriterias(EntryImpl entry) {
		if (entry.hasTags(getLocateTag())) {
			return true;
		}
		return false;
	}

	private List<QueryResultEntry> limitResult(List<QueryResultEntry> entries, Integer offset, Integer limit) {
		// A null offset starts at 0 and a null limit takes every result. For example, 10 results
		// with offset 8 and limit 5 give subList(8, 10), which is 2 entries.
		// An offset past the end gives an empty list.
		int ofst = (offset == null) ? 0 : Math.min(offset, entries.size());
		// A limit of 0 makes the end index equal ofst, giving an empty list.
		int lmt = (limit == null) ? entries.size() : limit;
		// The returned list is a view of the sorted list, not a copy.
		return entries.subList(ofst, Math.min(entries.size(), ofst + lmt));
	}

	/**
	 * Runs the whole query, including sorting and paging, so the count obeys limit and offset. For
	 * example, 10 matches with limit 3 count as 3.
	 */
	public int count() {
		Iterator<QueryResultEntry> iterator = execute().iterator();
		int counter = 0;
		while (iterator.hasNext()) {
			iterator.next();
			counter++;
		}
		return counter;
	}

	public void setLimit(int max) {
		// Zero passes this check and later yields an empty result.
		if (max < 0)
			throw new IllegalArgumentException("Limit must be positive");
		limit = max;
	}

	/**
	 * Paging needs a fixed order, so when no sort criterion is set an ascending key sort is added.
	 * It sorts by sub-entry key for sub-entry queries and by entry key otherwise. A sort criterion
	 * set after this call replaces nothing here, because the check runs only now.
	 */
	public void setLimit(int offset, int max) {
		setLimit(max);
		this.offset = offset;
		if (getSortCriterion() == null) {
			EntryType sortEntryType = (isSubEntryQuery()) ? EntryType.SUB_ENTRY : EntryType.ENTRY;
			sortByKey(sortEntryType, SortType.ASC);
		}
	}

	/**
	 * Decides whether the entry passes the sub-entry criteria. In sub-entry mode it also appends
	 * every matching sub-entry to entries. In sub-entry mode any failing sub-entry makes the
	 * result false, even though matching ones were still added. For example, sub-entries [fail,
	 * pass] add one result and return false. In entry mode the first matching sub-entry returns
	 * true, so [fail, pass] returns true. An entry with no sub-entries passes only when no
	 * sub-entry criteria exist.
	 */
	private boolean evaluateSubEntries(List<QueryResultEntry> entries, EntryImpl entry) {
		boolean subEntryCriteriaEvaluation = true;
		List<EntryImpl> subEntries = new ArrayList<EntryImpl>(entry.getSubEntries().values());
		if (subEntries.isEmpty() && hasSubEntryCriterias())
			return false;
		for (EntryImpl subEntry : subEntries) {
			// A failing sub-entry clears the flag, but the scan continues so later sub-entries can
			// still match or be collected.
			if (!(evaluateSubEntryKeyCriterias(subEntry.getKey()) && evaluateSubEntryIndexCriterias(subEntry))) {
				subEntryCriteriaEvaluation = false;
				continue;
			}
			if (isSubEntryQuery()) {
				entries.add(new QueryResultEntryImpl(entry, subEntry));
			} else {
				// In entry mode one match is enough; resetting the flag undoes any earlier
				// failure.
				subEntryCriteriaEvaluation = true;
				break;
			}
		}
		return subEntryCriteriaEvaluation;
	}

	/**
	 * True when at least one sub-entry key or index criterion was added.
	 */
	private boolean hasSubEntryCriterias() {
		return !(subEntryKeyCriterias.isEmpty() && subEntryIndexCriterias.isEmpty());
	}

	private boolean evaluateSubEntryKeyCriterias(Value key) {
		for (Evaluable<Value> criteria : subEntryKeyCriterias) {
			if (!criteria.evaluate(key)) {
				return false;
			}
		}
		return true;
	}

	private boolean evaluateEntryKeyCriterias(Value key) {
		for (Evaluable<Value> criteria : entryKeyCriterias) {
			if (!criteria.evaluate(key)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Same AND-with-early-exit rule as the key checks; an empty list returns true.
	 */
	private boolean evaluateSubEntryIndexCriterias(Entry entry) {
		for (EntryIndexCriterionImpl criteria : subEntryIndexCriterias) {
			if (!criteria.evaluate(entry))
				return false;
		}
		return true;
	}

	private boolean evaluateEntryIndexCriterias(Entry entry) {
		for (EntryIndexCriterionImpl criteria : entryIndexCriterias) {
			if (!criteria.evaluate(entry))
				return false;
		}
		return true;
	}

	/**
	 * Routes by entry type. Any type other than ENTRY or SUB_ENTRY, null included, adds no
	 * criterion.
	 */
	public void addKeyCriteria(EntryType entryType, CriterionOperation operation, Value... values) {
		if (entryType == EntryType.ENTRY) {
			addEntryKey(operation, values);
		} else if (entryType == EntryType.SUB_ENTRY) {
			addSubEntryKey(operation, values);
		}
	}

	public void addIndexCriteria(EntryType entryType, CriterionOperation operation, String indexName, Value... values) {
		if (entryType == EntryType.ENTRY) {
			addEntryIndex(operation, indexName, values);
		} else if (entryType == EntryType.SUB_ENTRY) {
			addSubEntryIndex(operation, indexName, values);
		}
	}

	/**
	 * Sorts the given list in place with Collections.sort, which is stable, so equal keys keep
	 * their scan order. A criterion type other than KEY or INDEX throws IllegalStateException.
	 */
	private List<QueryResultEntry> sortEntries(List<QueryResultEntry> entries) {
		SortCriterion sortCriterion = getSortCriterion();
		if (sortCriterion != null) {
			switch (sortCriterion.getSortCriterionType()) {
			case KEY:
				Collections.sort(entries, new EntryKeySorter(sortCriterion));
				break;
			case INDEX:
				Collections.sort(entries, new EntryIndexSorter(sortCriterion));
				break;
			default:
				throw new IllegalStateException(String.format("%s is not a valid sort criterion type", sortCriterion.getSortCriterionType()));
			}
		}
		return entries;
	}

	/**
	 * Each typed overload turns its raw arguments into Value objects and routes the criterion
	 * through addKeyCriteria or addIndexCriteria.
	 */
	@Override
	public void addKeyCriterion(EntryType entryType, CriterionOperation operation, String... values) {
		addKeyCriteria(entryType, operation, getValueArray(values));
	}

	@Override
	public void addKeyCriterion(EntryType entryType, CriterionOperation operation, Long... values) {
		addKeyCriteria(entryType, operation, getValueArray(values));

	}

	public void addIndexCriterion(EntryType entryType, CriterionOperation operation, String indexName, Long... values) {
		addIndexCriteria(entryType, operation, indexName, getValueArray(values));
	}

	public void addIndexCriterion(EntryType entryType, CriterionOperation operation, String indexName, String... values) {
		addIndexCriteria(entryType, operation, indexName, getValueArray(values));
	}

	public void addIndexCriterion(EntryType entryType, CriterionOperation operation, String indexName, Boolean... values) {
		addIndexCriteria(entryType, operation, indexName, getValueArray(values));
	}

	/**
	 * Each criterion keeps its own EntryType, which matches the list it is stored in.
	 */
	private void addEntryKey(CriterionOperation operation, Value... values) {
		entryKeyCriterias.add(new EntryKeyCriterionImpl(EntryType.ENTRY, operation, values));
	}

	private void addSubEntryKey(CriterionOperation operation, Value... values) {
		subEntryKeyCriterias.add(new EntryKeyCriterionImpl(EntryType.SUB_ENTRY, operation, values));
	}

	private void addEntryIndex(CriterionOperation operation, String indexName, Value... values) {
		entryIndexCriterias.add(new EntryIndexCriterionImpl(EntryType.ENTRY, indexName, operation, values));
	}

	private void addSubEntryIndex(CriterionOperation operation, String indexName, Value... values) {
		subEntryIndexCriterias.add(new EntryIndexCriterionImpl(EntryType.SUB_ENTRY, indexName, operation, values));
	}

	/**
	 * Builds one ValueImpl per element, in the same order; calling with no arguments gives an
	 * empty array. The overloads below differ only in element type.
	 */
	private Value[] getValueArray(String... values) {
		Value[] convertedValues = new Value[values.length];
		for (int idx = 0; idx < values.length; idx++) {
			convertedValues[idx] = new ValueImpl(values[idx]);
		}
		return convertedValues;
	}

	private Value[] getValueArray(Integer... values) {
		Value[] convertedValues = new Value[values.length];
		for (int idx = 0; idx < values.length; idx++) {
			convertedValues[idx] = new ValueImpl(values[idx]);
		}
		return convertedValues;
	}

	private Value[] getValueArray(Calendar... values) {
		Value[] convertedValues = new Value[values.length];
		for (int idx = 0; idx < values.length; idx++) {
			convertedValues[idx] = new ValueImpl(values[idx]);
		}
		return convertedValues;
	}

	private Value[] getValueArray(Long... values) {
		Value[] convertedValues = new Value[values.length];
		for (int idx = 0; idx < values.length; idx++) {
			convertedValues[idx] = new ValueImpl(values[idx]);
		}
		return convertedValues;
	}

	private Value[] getValueArray(Boolean... values) {
		Value[] convertedValues = new Value[values.length];
		for (int idx = 0; idx < values.length; idx++) {
			convertedValues[idx] = new ValueImpl(values[idx]);
		}
		return convertedValues;
	}

	/**
	 * The Double conversion backs both the Double key and Double index overloads.
	 */
	private Value[] getValueArray(Double... values) {
		Value[] convertedValues = new Value[values.length];
		for (int idx = 0; idx < values.length; idx++) {
			convertedValues[idx] = new ValueImpl(values[idx]);
		}
		return convertedValues;
	}

	@Override
	public void addKeyCriterion(EntryType entryType, CriterionOperation operation, Double... values) {
		addKeyCriteria(entryType, operation, getValueArray(values));
	}

	@Override
	public void addKeyCriterion(EntryType entryType, CriterionOperation operation, Calendar... values) {
		addKeyCriteria(entryType, operation, getValueArray(values));
	}

	@Override
	public void addKeyCriterion(EntryType entryType, CriterionOperation operation, Integer... values) {
		addKeyCriteria(entryType, operation, getValueArray(values));
	}

	/**
	 * The Integer, Double and Calendar index overloads follow the same convert-then-route path as
	 * those above.
	 */
	public void addIndexCriterion(EntryType entryType, CriterionOperation operation, String indexName, Integer... values) {
		addIndexCriteria(entryType, operation, indexName, getValueArray(values));
	}

	public void addIndexCriterion(EntryType entryType, CriterionOperation operation, String indexName, Double... values) {
		addIndexCriteria(entryType, operation, indexName, getValueArray(values));
	}

	public void addIndexCriterion(EntryType entryType, CriterionOperation operation, String indexName, Calendar... values) {
		addIndexCriteria(entryType, operation, indexName, getValueArray(values));
	}

	/**
	 * Resolves the locate tag from the model's key locate tag and this query's tags. It
	 * dereferences model, so setModel must come first. execute calls it once per entry, and twice
	 * when it is non-null.
	 */
	public Tag getLocateTag() {
		return DataStorageHelper.extractLocateTagFromParameter(model.getKeyLocateTag(), tags);
	}

	public Tag[] getTags() {
		return tags;
	}

	/**
	 * The array reference is stored as given and read again on every getLocateTag call.
	 */
	public void setTags(Tag[] tags) {
		this.tags = tags;
	}

	/**
	 * Read only by getLocateTag.
	 */
	public void setModel(EntrySpaceModel model) {
		this.model = model;
	}
}
