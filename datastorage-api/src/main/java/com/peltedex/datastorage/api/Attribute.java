/*
 * Declares a named, serializable attribute whose value is written and read through paired typed
 * setters and getters, with getType reporting its ValueType and a remove operation.
 */
package com.peltedex.datastorage.api;

import java.io.Serializable;
import java.util.Calendar;

public interface Attribute extends Serializable {
	String getName();

	void setStringValue(String value);

	void setLongValue(long longValue);

	void setBooleanValue(boolean booleanValue);

	void setCalendarValue(Calendar calendarValue);

	void setDoubleValue(double doubleValue);

	void setIntValue(int intValue);

	String getStringValue();

	int getIntValue();

	long getLongValue();

	boolean getBooleanValue();

	double getDoubleValue();

	Calendar getCalendarValue();

	ValueType getType();

	void remove();

}
