package com.peltedex.datastorage.impl.common;

import com.peltedex.datastorage.api.Tag;
import com.peltedex.datastorage.management.api.TagModel;

/**
 * Helpers shared by the storage and its queries.
 */
public final class DataStorageHelper {

	private DataStorageHelper() {
	}

	/**
	 * The tag whose name is the locate tag model's name, or null when the model or the tags are
	 * null or no tag has that name.
	 */
	public static Tag extractLocateTagFromParameter(TagModel locateTagModel, Tag... tags) {
		if (locateTagModel == null || tags == null) {
			return null;
		}
		for (Tag tag : tags) {
			if (locateTagModel.getName().equals(tag.getName())) {
				return tag;
			}
		}
		return null;
	}
}
