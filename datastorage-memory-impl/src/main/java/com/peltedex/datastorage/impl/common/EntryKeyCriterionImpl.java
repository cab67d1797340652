package com.peltedex.datastorage.impl.common;

import com.peltedex.datastorage.api.CriterionOperation;
import com.peltedex.datastorage.api.EntryType;
import com.peltedex.datastorage.api.Value;

/**
 * A criterion on the key of an entry or sub entry. EQUALS matches any of the values, BETWEEN the
 * first to the second value inclusive, GREATER_THAN and LESS_THAN compare with the first value. A
 * key of another type than the values does not match.
 */
public class EntryKeyCriterionImpl implements Evaluable<Value> {

	private final CriterionOperation operation;
	private final Value[] values;

	/**
	 * The entry type is not kept: the query chooses the level by the list it puts the criterion in.
	 */
	public EntryKeyCriterionImpl(EntryType entryType, CriterionOperation operation, Value... values) {
		this.operation = operation;
		this.values = values;
	}

	@Override
	public boolean evaluate(Value key) {
		if (key.getType() != values[0].getType()) {
			return false;
		}
		switch (operation) {
		case EQUALS:
			for (Value value : values) {
				if (compare(key, value) == 0) {
					return true;
				}
			}
			return false;
		case BETWEEN:
			return compare(key, values[0]) >= 0 && compare(key, values[1]) <= 0;
		case GREATER_THAN:
			return compare(key, values[0]) > 0;
		case LESS_THAN:
			return compare(key, values[0]) < 0;
		default:
			throw new IllegalStateException(String.format("%s is not a valid criterion operation", operation));
		}
	}

	private int compare(Value key, Value value) {
		return ((ValueImpl) key).compareTo((ValueImpl) value);
	}
}
