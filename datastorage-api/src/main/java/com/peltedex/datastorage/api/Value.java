/*
 * Serializable, cloneable typed value, read through typed getters, through getType for its
 * ValueType, or through getObjectValue as a plain Object.
 */
package com.peltedex.datastorage.api;

import java.io.Serializable;
import java.util.Calendar;

public interface Value extends Cloneable, Serializable {
	String getStringValue();

	int getIntValue();

	long getLongValue();

	double getDoubleValue();

	Calendar getCalendarValue();

	boolean getBooleanValue();

	ValueType getType();

	Object getObjectValue();
}
