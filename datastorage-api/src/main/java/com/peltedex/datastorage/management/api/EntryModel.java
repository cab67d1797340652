package com.peltedex.datastorage.management.api;

import com.peltedex.datastorage.api.EntryType;
import com.peltedex.datastorage.api.ValueType;

import java.io.Serializable;
import java.util.Collection;

/**
 * A entry model object describes the format of the data which is able to persist inside the storage. <br />
 * A entry model object is associated to a entry space model object to describe the model of its data and restrict the
 * access to the entries of the entry space. <br />
 * To create or access this model object from/into the storage them {@link EntrySpaceModel} must be used. <br />
 * <br />
 * Each entry model object instance is only valid inside the scope of the data storage where it comes from. <br />
 *
 */
@Deprecated
public interface EntryModel extends Serializable {

	/**
	 * Returns the keyType of the accessable entries.
	 *
	 * @return A ValueType instance.
	 * @throws DataStorageRuntimeException
	 */
	ValueType getKeyType();

	/**
	 * Returns one of the two EntryType constants, ENTRY or SUB_ENTRY, which tells whether this is
	 * the entry model or the sub entry model of its entry space.
	 */
	EntryType getEntryType();

	/**
	 * Sets the TTL (time to live) for all instances of this entry model. After the keys second entry time change the
	 * entry can be automatically deleted.<br />
	 * If the ttl seconds is set to 0 (zero) is short for 1 second. So entry can be detected as removed in many cases.
	 *
	 * @param ttlSeconds
	 *            The time to live in next seconds or zero to 1 second (0).
	 * @throws DataStorageRuntimeException
	 */
	void setTTL(long ttlSeconds);

	/**
	 * Gathers the TTL (time to live) for all instances of this entry model. After the keys second entry time change the
	 * entry can be automatically deleted.<br />
	 * If the ttl seconds is set to 0 (zero) is short for 1 second. So entry can be detected as removed in many cases.
	 *
	 * @return The time to live in next seconds or zero (0).
	 * @throws DataStorageRuntimeException
	 */
	long getTTL();

	/**
	 * Returns the list of all registered index attributes.
	 *
	 * @return A list of IndexAttribute objects or null, if no index attribute for this entry model is registered.
	 */
	Collection<IndexAttributeModel> getIndexAttributeModels();

	/**
	 * Returns the index attribute for the specified name.
	 *
	 * @param attributeName
	 *            The alias name of the Index attribute.
	 * @return If the required index attribute is registered the registered instance of IndexAttribute this will be
	 *         returned, otherwise a null-value.
	 * @throws DataStorageRuntimeException
	 */
	IndexAttributeModel getIndexAttributeModel(String attributeName);

	/**
	 * Adds an index attribute to the index attribute list.<br />
	 * If an attribute with the same name is existing the attribute model will be updated.
	 *
	 * @param indexAttributeName
	 *            The name of the index attribute to add
	 * @param valueType
	 *            The value type of the index attribute
	 * @throws DataStorageRuntimeException
	 */
	void addIndexAttribute(String indexAttributeName, ValueType valueType);
}
