package com.peltedex.datastorage.impl.common;

import com.peltedex.datastorage.api.CriterionOperation;
import com.peltedex.datastorage.api.Entry;
import com.peltedex.datastorage.api.EntryType;
import com.peltedex.datastorage.api.Value;

/**
 * A criterion on an index attribute of an entry or sub entry, with the same rule as a key
 * criterion. An entry without the attribute, or with it removed, does not match.
 */
public class EntryIndexCriterionImpl implements Evaluable<Entry> {

	private final String indexName;
	private final EntryKeyCriterionImpl valueCriterion;

	public EntryIndexCriterionImpl(EntryType entryType, String indexName, CriterionOperation operation, Value... values) {
		this.indexName = indexName;
		this.valueCriterion = new EntryKeyCriterionImpl(entryType, operation, values);
	}

	@Override
	public boolean evaluate(Entry entry) {
		if (!entry.hasValue(indexName)) {
			return false;
		}
		return valueCriterion.evaluate(((AttributeImpl) entry.getAttribute(indexName)).getObjectValue());
	}
}
