package com.peltedex.datastorage.impl.common;

import com.peltedex.datastorage.api.EntryType;
import com.peltedex.datastorage.api.ValueType;
import com.peltedex.datastorage.management.api.EntryModel;
import com.peltedex.datastorage.management.api.IndexAttributeModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The entry model or sub entry model of an entry space model. Index attributes are kept by alias in
 * the order they were added; each gets the name "index" followed by its position.
 */
public class EntryModelImpl implements EntryModel {
	private static final long serialVersionUID = 1L;

	private final ValueType keyType;
	private final EntryType entryType;
	private long ttl;
	private Map<String, IndexAttributeModel> indexAttributes = new LinkedHashMap<String, IndexAttributeModel>();

	public EntryModelImpl(ValueType keyType, EntryType entryType) {
		this.keyType = keyType;
		this.entryType = entryType;
	}

	/**
	 * A copy with its own index attributes, so changes to either model leave the other unchanged.
	 */
	public EntryModelImpl(EntryModel entryModel) {
		this(entryModel.getKeyType(), entryModel.getEntryType());
		this.ttl = entryModel.getTTL();
		if (entryModel.getIndexAttributeModels() != null) {
			for (IndexAttributeModel indexAttributeModel : entryModel.getIndexAttributeModels()) {
				indexAttributes.put(indexAttributeModel.getAlias(), indexAttributeModel);
			}
		}
	}

	@Override
	public ValueType getKeyType() {
		return keyType;
	}

	@Override
	public EntryType getEntryType() {
		return entryType;
	}

	@Override
	public void setTTL(long ttlSeconds) {
		this.ttl = ttlSeconds;
	}

	@Override
	public long getTTL() {
		return ttl;
	}

	@Override
	public Collection<IndexAttributeModel> getIndexAttributeModels() {
		if (indexAttributes.isEmpty()) {
			return null;
		}
		return new ArrayList<IndexAttributeModel>(indexAttributes.values());
	}

	@Override
	public IndexAttributeModel getIndexAttributeModel(String attributeName) {
		return indexAttributes.get(attributeName);
	}

	@Override
	public void addIndexAttribute(String indexAttributeName, ValueType valueType) {
		IndexAttributeModel existing = indexAttributes.get(indexAttributeName);
		String name = (existing != null) ? existing.getName() : "index" + (indexAttributes.size() + 1);
		indexAttributes.put(indexAttributeName, new IndexAttributeModelImpl(name, indexAttributeName, valueType));
	}
}
