/*
 * Tells top-level entries from sub-entries in queries, sorts and entries.
 */
package com.peltedex.datastorage.api;

public enum EntryType {
	ENTRY,
	SUB_ENTRY;
}
