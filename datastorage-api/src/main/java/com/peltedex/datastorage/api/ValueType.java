package com.peltedex.datastorage.api;

/**
 * The type of a key, a value or an index attribute.
 */
public enum ValueType {
	INT,
	BOOLEAN,
	STRING,
	LONG,
	DOUBLE,
	CALENDAR;
}
