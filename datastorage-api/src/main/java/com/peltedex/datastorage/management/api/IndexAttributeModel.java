package com.peltedex.datastorage.management.api;

import com.peltedex.datastorage.api.ValueType;

import java.io.Serializable;

/**
 * A index attribute model object describes a single attribute of the index capabilities registered to the entry model
 * of an entry space model. <br />
 * <br />
 * An index attribute is one single value entry which should be used in the query for the accessing entries. The
 * attributes will be stored additionally within the entry which is creating as index attribute. The value of the index
 * attribute must be one of the {@link ValueType} value types. <br />
 * <br />
 * For more information see {@link EntryModel}.
 *
 */
@Deprecated
public interface IndexAttributeModel extends Serializable {

	/**
	 * Gathers the type of the index attribute. The value type can be one of the {@link ValueType} value types.
	 *
	 * @return ValueType of the index attribute value.
	 * @throws DataStorageRuntimeException
	 */
	ValueType getType();

	/**
	 * Gathers the name of the index attribute. This name is automatically generated for each index attribute registered
	 * to the entry model. The name is used as attribute name during the serialization into the data storage.
	 *
	 * @return The automatically generated name of the index attribute.
	 * @throws DataStorageRuntimeException
	 */
	String getName();

	/**
	 * Gathers the alias name of the index attribute. This name is used during the management and should be reflection
	 * the usage of the index attribute. So it should be a self explanatory name.
	 *
	 * @return The alias name of the index attribute.
	 * @throws DataStorageRuntimeException
	 */
	String getAlias();

}
