/*
 * Builds the tag models once from the available tag names, marking those also listed as data
 * location tags, and keeps for each tag name the list of entry space models registered under it.
 * getModel reads its map without locking, since that map is filled only in the constructor, while
 * registration and listing are synchronized. validateTags checks tags against the given entry
 * space model's own tags, not against the available tags held here.
 */
package com.peltedex.datastorage.impl.common;

import com.peltedex.datastorage.api.DataStorageRuntimeException;
import com.peltedex.datastorage.api.Tag;
import com.peltedex.datastorage.common.TagModelManager;
import com.peltedex.datastorage.management.api.EntrySpaceModel;
import com.peltedex.datastorage.management.api.TagModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the available tag models and the entry space models registered under each tag name.
 */
class TagModelManagerImpl implements TagModelManager {

	private final Map<String, TagModel> tagModels = new HashMap<String, TagModel>();
	private final Map<String, List<EntrySpaceModel>> entrySpaceModels = new HashMap<String, List<EntrySpaceModel>>();

	TagModelManagerImpl(String[] availableTags, String[] dataLocationTags) {
		if (availableTags == null) {
			return;
		}
		// With no location tags, every available tag becomes a plain tag; a null availableTags
		// array has already returned, leaving no models even if location tags were given.
		List<String> locationTags = (dataLocationTags == null) ? new ArrayList<String>() : Arrays.asList(dataLocationTags);
		for (String tagName : availableTags) {
			tagModels.put(tagName, new TagModelImpl(tagName, locationTags.contains(tagName)));
		}
	}

	@Override
	public TagModel getModel(String tagName) {
		return tagModels.get(tagName);
	}

	@Override
	public synchronized void registerTagModel(TagModel tagModel, EntrySpaceModel entrySpaceModel) {
		List<EntrySpaceModel> models = entrySpaceModels.get(tagModel.getName());
		if (models == null) {
			models = new ArrayList<EntrySpaceModel>();
			entrySpaceModels.put(tagModel.getName(), models);
		}
		models.add(entrySpaceModel);
	}

	@Override
	public synchronized List<EntrySpaceModel> getEntrySpaceModels(String tagName) {
		// Returns the live list, or null for a tag with no registrations.
		return entrySpaceModels.get(tagName);
	}

	@Override
	public void validateTags(EntrySpaceModel entrySpaceModel, Tag... tags) {
		// A null or empty tag array passes without any check.
		if (tags == null) {
			return;
		}
		for (Tag tag : tags) {
			if (entrySpaceModel.getTagModel(tag.getName()) == null) {
				throw new DataStorageRuntimeException(String.format("Tag with name \"%s\" is not a tag of entry space \"%s\"",
						tag.getName(), entrySpaceModel.getName()));
			}
		}
	}
}
