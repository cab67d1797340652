package com.peltedex.datastorage.impl.common;

import com.peltedex.datastorage.common.TagModelManager;

/**
 * Creates tag model managers.
 */
public final class TagModelManagerFactory {

	private static final TagModelManagerFactory INSTANCE = new TagModelManagerFactory();

	private TagModelManagerFactory() {
	}

	public static TagModelManagerFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * A manager whose tag models are the available tags, each a data location tag when it is one of
	 * the data location tags. Either array may be null.
	 */
	public TagModelManager createTagModelManager(String[] availableTags, String[] dataLocationTags) {
		return new TagModelManagerImpl(availableTags, dataLocationTags);
	}
}
