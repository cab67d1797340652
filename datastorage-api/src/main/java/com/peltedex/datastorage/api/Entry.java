/*
 * Declares a serializable record identified by a key of one of five types: int, long, double,
 * String or Calendar. Named attributes can be tested, read, written and removed by name through
 * typed overloads. getType tells a top-level entry from a sub-entry, and getAttributes returns all
 * attributes at once.
 */
package com.peltedex.datastorage.api;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;

public interface Entry extends Serializable {

	int getIntKey();

	long getLongKey();

	double getDoubleKey();

	String getStringKey();

	Calendar getCalendarKey();

	Attribute getAttribute(String key);

	boolean hasValue(String key);

	int getIntValue(String key);

	long getLongValue(String key);

	double getDoubleValue(String key);

	boolean getBooleanValue(String key);

	String getStringValue(String key);

	Calendar getCalendarValue(String key);

	void removeValue(String key);

	void setValue(String key, String value);

	void setValue(String key, int value);

	void setValue(String key, long value);

	void setValue(String key, double value);

	void setValue(String key, Calendar value);

	void setValue(String key, boolean value);

	List<Attribute> getAttributes();

	void remove();

	EntryType getType();

}
