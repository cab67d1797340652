package com.peltedex.datastorage.impl.common;

import com.peltedex.datastorage.api.Attribute;
import com.peltedex.datastorage.api.ValueType;

import java.util.Calendar;

/**
 * A named value of an entry. Setting it or removing it marks its entry modified, as the entry's
 * own setValue and removeValue do.
 */
public class AttributeImpl implements Attribute {
	private static final long serialVersionUID = 1L;

	private final String name;
	private ValueImpl value;
	private final boolean indexed;
	private boolean removed;
	private AbstractEntry entry;

	public AttributeImpl(String name, ValueImpl value, boolean indexed) {
		this.name = name;
		this.value = value;
		this.indexed = indexed;
	}

	/**
	 * Copies name, value, index flag and removed flag; the copy belongs to no entry until one takes
	 * it.
	 */
	public AttributeImpl(AttributeImpl attribute) {
		this(attribute.name, new ValueImpl(attribute.value), attribute.indexed);
		this.removed = attribute.removed;
	}

	void setEntry(AbstractEntry entry) {
		this.entry = entry;
	}

	@Override
	public String getName() {
		return name;
	}

	/**
	 * True when the entry model of the attribute's level has an index attribute of this name.
	 */
	public boolean isIndexed() {
		return indexed;
	}

	public boolean isRemoved() {
		return removed;
	}

	public ValueImpl getObjectValue() {
		return value;
	}

	private void setValue(ValueImpl value) {
		this.value = value;
		removed = false;
		markEntryModified();
	}

	private void markEntryModified() {
		if (entry != null) {
			entry.markModified();
		}
	}

	@Override
	public void setStringValue(String value) {
		setValue(new ValueImpl(value));
	}

	@Override
	public void setLongValue(long longValue) {
		setValue(new ValueImpl(longValue));
	}

	@Override
	public void setBooleanValue(boolean booleanValue) {
		setValue(new ValueImpl(booleanValue));
	}

	@Override
	public void setCalendarValue(Calendar calendarValue) {
		setValue(new ValueImpl(calendarValue));
	}

	@Override
	public void setDoubleValue(double doubleValue) {
		setValue(new ValueImpl(doubleValue));
	}

	@Override
	public void setIntValue(int intValue) {
		setValue(new ValueImpl(intValue));
	}

	@Override
	public String getStringValue() {
		return value.getStringValue();
	}

	@Override
	public int getIntValue() {
		return value.getIntValue();
	}

	@Override
	public long getLongValue() {
		return value.getLongValue();
	}

	@Override
	public boolean getBooleanValue() {
		return value.getBooleanValue();
	}

	@Override
	public double getDoubleValue() {
		return value.getDoubleValue();
	}

	@Override
	public Calendar getCalendarValue() {
		return value.getCalendarValue();
	}

	@Override
	public ValueType getType() {
		return value.getType();
	}

	@Override
	public void remove() {
		removed = true;
		markEntryModified();
	}
}
