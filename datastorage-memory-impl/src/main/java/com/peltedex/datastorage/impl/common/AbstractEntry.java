/*
 * Holds the state shared by entries and sub entries: a key value, an entry type, a persistent
 * state, a version counter, an owning entry space model and a map of named attributes. Each typed
 * setValue wraps its argument in a ValueImpl, builds an AttributeImpl whose index flag is read
 * from the entry space model, stores it through doSetValue and then marks the entry modified.
 * Typed getters read back through the attribute map or the key. The persistent state moves from
 * UNMODIFIED to MODIFIED on the first change and keeps NEW or REMOVED. Subclasses supply bulk
 * setting, last access time and parent lookup.
 */
package com.peltedex.datastorage.impl.common;

import com.peltedex.datastorage.api.Attribute;
import com.peltedex.datastorage.api.Entry;
import com.peltedex.datastorage.api.EntryType;
import com.peltedex.datastorage.management.api.EntryModel;
import com.peltedex.datastorage.management.api.EntrySpaceModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The key, type, persistent state, version and attributes of an entry or sub entry.
 */
public abstract class AbstractEntry implements Entry {
	private static final long serialVersionUID = 1L;

	/**
	 * The key getters below dereference this, so calling any of them before setKey throws
	 * NullPointerException.
	 */
	private ValueImpl key;
	private EntryType type;
	/**
	 * Null until set; while null, isModified answers true and isNew and isRemoved answer false.
	 */
	private PersistentState persistentState;
	/**
	 * getVersion hands out this same object, so callers that change it change the entry's version
	 * in place.
	 */
	private AtomicLong version;
	/**
	 * Must be set before setValue is called; otherwise isIndexed answers false and, because an
	 * attribute's index flag is final, the attribute stays unindexed.
	 */
	private EntrySpaceModel entrySpaceModel;
	/**
	 * A removed attribute stays in this map with its removed flag set, so getAttribute still
	 * returns it.
	 */
	private Map<String, AttributeImpl> attributes = new HashMap<String, AttributeImpl>();

	protected abstract void doSetValues(Map<String, AttributeImpl> inputAttributes);

	public abstract Date getLastAccessed();

	protected abstract AbstractEntry getParentEntry(ValueImpl parentKey);

	public ValueImpl getKey() {
		return key;
	}

	public void setKey(ValueImpl key) {
		this.key = key;
	}

	@Override
	public EntryType getType() {
		return type;
	}

	public void setType(EntryType type) {
		this.type = type;
	}

	public void setPersistentState(PersistentState persistentState) {
		this.persistentState = persistentState;
	}

	public AtomicLong getVersion() {
		return version;
	}

	public void setVersion(AtomicLong version) {
		this.version = version;
	}

	public void setEntrySpaceModel(EntrySpaceModel entrySpaceModel) {
		this.entrySpaceModel = entrySpaceModel;
	}

	public boolean isNew() {
		return persistentState == PersistentState.NEW;
	}

	public boolean isRemoved() {
		return persistentState == PersistentState.REMOVED;
	}

	/**
	 * True in every state but UNMODIFIED, so a new or removed sub entry counts as a change of its
	 * parent.
	 */
	public boolean isModified() {
		return persistentState != PersistentState.UNMODIFIED;
	}

	/**
	 * A stored entry that is changed becomes MODIFIED; a new or removed one keeps its state.
	 */
	void markModified() {
		if (persistentState == PersistentState.UNMODIFIED) {
			persistentState = PersistentState.MODIFIED;
		}
	}

	@Override
	public void remove() {
		persistentState = PersistentState.REMOVED;
	}

	/**
	 * The live attribute map, keyed by attribute name.
	 */
	public Map<String, AttributeImpl> getAttributesMap() {
		return attributes;
	}

	/**
	 * A new list, so the map may be changed while the list is walked.
	 */
	@Override
	public List<Attribute> getAttributes() {
		return new ArrayList<Attribute>(attributes.values());
	}

	public void doSetValue(String key, AttributeImpl attribute) {
		// The back reference lets later setters on the attribute mark this entry modified. This
		// method itself does not mark the entry modified; only the private setValue does, after it
		// returns.
		attribute.setEntry(this);
		attributes.put(key, attribute);
	}

	@Override
	public Attribute getAttribute(String key) {
		return attributes.get(key);
	}

	@Override
	public boolean hasValue(String key) {
		AttributeImpl attribute = attributes.get(key);
		// A removed attribute is still in the map, so checking for null alone would count it as
		// present.
		return attribute != null && !attribute.isRemoved();
	}

	@Override
	public void removeValue(String key) {
		AttributeImpl attribute = attributes.get(key);
		// A missing key is ignored. For a present one, remove flags it and, through the back
		// reference, marks this entry modified.
		if (attribute != null) {
			attribute.remove();
		}
	}

	private void setValue(String key, ValueImpl value) {
		// Any earlier attribute under the same key, removed or not, is replaced by the new one.
		doSetValue(key, new AttributeImpl(key, value, isIndexed(key)));
		markModified();
	}

	/**
	 * An attribute is indexed when the entry model of this entry's level has an index attribute of
	 * that name.
	 */
	private boolean isIndexed(String key) {
		if (entrySpaceModel == null) {
			return false;
		}
		// SUB_ENTRY reads the sub entry model; every other type, null included, reads the entry
		// model. Example: on a sub entry, "price" is indexed only if the sub entry model has an
		// index attribute with alias "price".
		EntryModel entryModel = (type == EntryType.SUB_ENTRY) ? entrySpaceModel.getSubEntryModel()
				: entrySpaceModel.getEntryModel();
		return entryModel != null && entryModel.getIndexAttributeModel(key) != null;
	}

	@Override
	public void setValue(String key, String value) {
		setValue(key, new ValueImpl(value));
	}

	@Override
	public void setValue(String key, int value) {
		setValue(key, new ValueImpl(value));
	}

	@Override
	public void setValue(String key, long value) {
		setValue(key, new ValueImpl(value));
	}

	@Override
	public void setValue(String key, double value) {
		setValue(key, new ValueImpl(value));
	}

	@Override
	public void setValue(String key, Calendar value) {
		setValue(key, new ValueImpl(value));
	}

	@Override
	public void setValue(String key, boolean value) {
		setValue(key, new ValueImpl(value));
	}

	@Override
	public int getIntValue(String key) {
		// With no attribute under the key these getters throw NullPointerException; a removed
		// attribute still gives its last value.
		return attributes.get(key).getIntValue();
	}

	@Override
	public long getLongValue(String key) {
		return attributes.get(key).getLongValue();
	}

	@Override
	public double getDoubleValue(String key) {
		return attributes.get(key).getDoubleValue();
	}

	@Override
	public boolean getBooleanValue(String key) {
		return attributes.get(key).getBooleanValue();
	}

	@Override
	public String getStringValue(String key) {
		return attributes.get(key).getStringValue();
	}

	@Override
	public Calendar getCalendarValue(String key) {
		return attributes.get(key).getCalendarValue();
	}

	@Override
	public int getIntKey() {
		return key.getIntValue();
	}

	@Override
	public long getLongKey() {
		return key.getLongValue();
	}

	@Override
	public double getDoubleKey() {
		return key.getDoubleValue();
	}

	@Override
	public String getStringKey() {
		return key.getStringValue();
	}

	@Override
	public Calendar getCalendarKey() {
		return key.getCalendarValue();
	}
}
