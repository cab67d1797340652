package com.peltedex.datastorage.impl.common;

import com.peltedex.datastorage.api.ValueType;
import com.peltedex.datastorage.management.api.IndexAttributeModel;

/**
 * An index attribute: the generated name, the alias that entries and queries use, and the type.
 */
public class IndexAttributeModelImpl implements IndexAttributeModel {
	private static final long serialVersionUID = 1L;

	private final String name;
	private final String alias;
	private final ValueType type;

	public IndexAttributeModelImpl(String name, String alias, ValueType type) {
		this.name = name;
		this.alias = alias;
		this.type = type;
	}

	@Override
	public ValueType getType() {
		return type;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getAlias() {
		return alias;
	}
}
