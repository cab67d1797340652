/*
 * An immutable pair of a tag name and a value, set once in the constructor; neither is checked, so
 * either may be null.
 */
package com.peltedex.datastorage.impl.common;

import com.peltedex.datastorage.api.Tag;

/**
 * A tag name with its value.
 */
public class TagImpl implements Tag {
	private static final long serialVersionUID = 1L;

	private final String name;
	private final String value;

	public TagImpl(String name, String value) {
		this.name = name;
		this.value = value;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getValue() {
		return value;
	}
}
