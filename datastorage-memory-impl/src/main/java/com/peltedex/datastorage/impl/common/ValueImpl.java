package com.peltedex.datastorage.impl.common;

import com.peltedex.datastorage.api.Value;
import com.peltedex.datastorage.api.ValueType;

import java.util.Calendar;

/**
 * A typed value, used for keys and attribute values. The boxed value is the key of the entry maps,
 * so equal values give equal objects.
 */
public class ValueImpl implements Value, Comparable<ValueImpl> {
	private static final long serialVersionUID = 1L;

	private final ValueType type;
	private final Object value;

	public ValueImpl(int value) {
		this(ValueType.INT, Integer.valueOf(value));
	}

	public ValueImpl(long value) {
		this(ValueType.LONG, Long.valueOf(value));
	}

	public ValueImpl(double value) {
		this(ValueType.DOUBLE, Double.valueOf(value));
	}

	public ValueImpl(boolean value) {
		this(ValueType.BOOLEAN, Boolean.valueOf(value));
	}

	public ValueImpl(String value) {
		this(ValueType.STRING, value);
	}

	/**
	 * The calendar is copied, so later changes to the caller's calendar do not reach this value.
	 */
	public ValueImpl(Calendar value) {
		this(ValueType.CALENDAR, value == null ? null : value.clone());
	}

	public ValueImpl(ValueImpl value) {
		this(value.type, value.value instanceof Calendar ? ((Calendar) value.value).clone() : value.value);
	}

	private ValueImpl(ValueType type, Object value) {
		this.type = type;
		this.value = value;
	}

	@Override
	public String getStringValue() {
		return (String) value;
	}

	@Override
	public int getIntValue() {
		return (Integer) value;
	}

	@Override
	public long getLongValue() {
		return (Long) value;
	}

	@Override
	public double getDoubleValue() {
		return (Double) value;
	}

	@Override
	public Calendar getCalendarValue() {
		return (Calendar) value;
	}

	@Override
	public boolean getBooleanValue() {
		return (Boolean) value;
	}

	@Override
	public ValueType getType() {
		return type;
	}

	@Override
	public Object getObjectValue() {
		return value;
	}

	/**
	 * Values of one type compare in their natural order, calendars by time. A null value, such as a
	 * removed calendar, comes first.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public int compareTo(ValueImpl other) {
		if (value == null || other.value == null) {
			return (value == null ? 0 : 1) - (other.value == null ? 0 : 1);
		}
		return ((Comparable<Object>) value).compareTo(other.value);
	}
}
