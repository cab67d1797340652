package com.peltedex.datastorage.common;

import com.peltedex.datastorage.api.Tag;
import com.peltedex.datastorage.management.api.EntrySpaceModel;
import com.peltedex.datastorage.management.api.TagModel;

import java.util.List;

/**
 * Knows the tags that are available to this storage and which entry space models use each of
 * them.
 */
public interface TagModelManager {

	/**
	 * The tag model for this name, or null when the name is not an available tag.
	 */
	TagModel getModel(String tagName);

	void registerTagModel(TagModel tagModel, EntrySpaceModel entrySpaceModel);

	/**
	 * The entry space models registered under this tag name, or null when there are none.
	 */
	List<EntrySpaceModel> getEntrySpaceModels(String tagName);

	/**
	 * Throws DataStorageRuntimeException when a given tag is not a tag model of the entry space
	 * model. Null tags pass.
	 */
	void validateTags(EntrySpaceModel entrySpaceModel, Tag... tags);
}
