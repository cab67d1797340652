/*
 * Declares a named, serializable container of entries and their sub-entries, keyed by int, long,
 * double, String or Calendar. Entries are created and looked up either directly or under a parent
 * entry. They are searched through queries built by createEntryQuery or createSubEntryQuery.
 * persist writes the space out and declares failures for duplicate or stale entries. Tags and an
 * optional key locate tag travel with the space, and its model is exposed through the deprecated
 * management API.
 */
package com.peltedex.datastorage.api;

import com.peltedex.datastorage.management.api.EntrySpaceModel;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;

public interface EntrySpace extends Serializable {

	String getName();

	Entry getEntry(long key);

	Entry getEntry(int key);

	Entry getEntry(double key);

	Entry getEntry(Calendar key);

	Entry getEntry(String key);

	Query createEntryQuery();

	Query createSubEntryQuery();

	Entry newEntry(String key);

	Entry newEntry(int key);

	Entry newEntry(double key);

	Entry newEntry(long key);

	Entry newEntry(Calendar key);

	Entry newEntry(Entry parentEntry, int key);

	Entry newEntry(Entry parentEntry, double key);

	Entry newEntry(Entry parentEntry, long key);

	Entry newEntry(Entry parentEntry, String key);

	Entry newEntry(Entry parentEntry, Calendar key);

	Entry getEntry(Entry parentEntry, long key);

	Entry getEntry(Entry parentEntry, int key);

	Entry getEntry(Entry parentEntry, double key);

	Entry getEntry(Entry parentEntry, Calendar key);

	Entry getEntry(Entry parentEntry, String key);

	void addEntry(Entry memEntry);

	void clear();

	void persist() throws DuplicateEntryException, StaleEntryException;

	List<Entry> getSubEntries(int key);

	List<Entry> getSubEntries(double key);

	List<Entry> getSubEntries(long key);

	List<Entry> getSubEntries(String key);

	List<Entry> getSubEntries(Calendar key);

	/**
	 * The tags given when the space was opened; they are stamped on the entries it persists.
	 */
	void setTags(Tag... tags);

	Tag[] getTags();

	/**
	 * The data location tag that binds this space, or null when it is not bound.
	 */
	Tag getKeyLocateTag();

	void setKeyLocateTag(Tag keyLocateTag);

	EntrySpaceModel getEntrySpaceModel();
}
