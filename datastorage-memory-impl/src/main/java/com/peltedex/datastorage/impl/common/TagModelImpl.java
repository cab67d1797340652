package com.peltedex.datastorage.impl.common;

import com.peltedex.datastorage.management.api.TagModel;

import java.io.Serializable;

/**
 * An available tag, and whether it tells the data location of the entries that carry it.
 */
public class TagModelImpl implements TagModel, Serializable {
	private static final long serialVersionUID = 1L;

	private final String name;
	private final boolean dataLocationTag;

	public TagModelImpl(String name, boolean dataLocationTag) {
		this.name = name;
		this.dataLocationTag = dataLocationTag;
	}

	@Override
	public String getName() {
		return name;
	}

	public boolean isDataLocationTag() {
		return dataLocationTag;
	}
}
