/*
 * Keeps an entry space model's fixed name, its changeable owner and id, its entry and sub entry
 * models, and its tag models. newEntryModel and newSubEntryModel each create their model once, and
 * a sub entry model needs an entry model first. The plain setters replace models without those
 * checks. Tag lookups scan the array in order, and the first match wins.
 */
package com.peltedex.datastorage.impl.common;

import com.peltedex.datastorage.api.DataStorageRuntimeException;
import com.peltedex.datastorage.api.EntryType;
import com.peltedex.datastorage.api.ValueType;
import com.peltedex.datastorage.management.api.EntryModel;
import com.peltedex.datastorage.management.api.EntrySpaceModel;
import com.peltedex.datastorage.management.api.TagModel;

/**
 * The model of an entry space: name, owner, id, entry and sub entry model, and tag models.
 */
public class EntrySpaceModelImpl implements EntrySpaceModel {
	private static final long serialVersionUID = 1L;

	private final String name;
	private String owner;
	private String id;
	private EntryModel entryModel;
	private EntryModel subEntryModel;
	private TagModel[] tagModels;

	public EntrySpaceModelImpl(String name, String owner) {
		this.name = name;
		this.owner = owner;
	}

	/**
	 * A copy that holds its own entry models, so edits to the copy leave the given model unchanged.
	 */
	public EntrySpaceModelImpl(EntrySpaceModel entrySpaceModel) {
		this(entrySpaceModel.getName(), entrySpaceModel.getOwner());
		this.id = entrySpaceModel.getId();
		if (entrySpaceModel.getEntryModel() != null) {
			entryModel = new EntryModelImpl(entrySpaceModel.getEntryModel());
		}
		if (entrySpaceModel.getSubEntryModel() != null) {
			subEntryModel = new EntryModelImpl(entrySpaceModel.getSubEntryModel());
		}
		if (entrySpaceModel.getTagModels() != null) {
			// clone copies only the array, so the copy and the original share the same TagModel
			// objects.
			tagModels = entrySpaceModel.getTagModels().clone();
		}
	}

	@Override
	public EntryModel getEntryModel() {
		return entryModel;
	}

	@Override
	public EntryModel getSubEntryModel() {
		return subEntryModel;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getOwner() {
		return owner;
	}

	@Override
	public void setOwner(String owner) {
		this.owner = owner;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	@Override
	public EntryModel newEntryModel(ValueType keyValueType) {
		// A second call throws, even with another key type; setEntryModel is the way to replace
		// the model.
		if (entryModel != null) {
			throw new DataStorageRuntimeException("Entry model is already registered");
		}
		entryModel = new EntryModelImpl(keyValueType, EntryType.ENTRY);
		return entryModel;
	}

	@Override
	public EntryModel newSubEntryModel(ValueType keyValueType) {
		// Order matters: newEntryModel must come first, or this throws before any sub entry model
		// is made.
		if (entryModel == null) {
			throw new DataStorageRuntimeException("Sub entry model needs an entry model");
		}
		if (subEntryModel != null) {
			throw new DataStorageRuntimeException("Sub entry model is already registered");
		}
		subEntryModel = new EntryModelImpl(keyValueType, EntryType.SUB_ENTRY);
		return subEntryModel;
	}

	@Override
	public void setEntryModel(EntryModel entryModel) {
		// No checks here, unlike newEntryModel, so a sub entry model can be set while the entry
		// model is still null.
		this.entryModel = entryModel;
	}

	@Override
	public void setSubEntryModel(EntryModel entryModel) {
		this.subEntryModel = entryModel;
	}

	@Override
	public void setTagModels(TagModel... tagModels) {
		// A varargs call that passes an array stores that very array, so later changes the caller
		// makes to it show here.
		this.tagModels = tagModels;
	}

	@Override
	public TagModel getTagModel(String tagName) {
		if (tagModels != null) {
			for (TagModel tagModel : tagModels) {
				// When two tag models share a name, the earlier one in the array is returned.
				if (tagModel.getName().equals(tagName)) {
					return tagModel;
				}
			}
		}
		return null;
	}

	@Override
	public TagModel[] getTagModels() {
		return tagModels;
	}

	/**
	 * The first tag model that is a data location tag, or null.
	 */
	@Override
	public TagModel getKeyLocateTag() {
		if (tagModels != null) {
			for (TagModel tagModel : tagModels) {
				// Tag models of other TagModel implementations are skipped, so only a TagModelImpl
				// can be the key locate tag.
				if (tagModel instanceof TagModelImpl && ((TagModelImpl) tagModel).isDataLocationTag()) {
					return tagModel;
				}
			}
		}
		return null;
	}
}
