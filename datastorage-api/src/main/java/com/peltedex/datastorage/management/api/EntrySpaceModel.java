package com.peltedex.datastorage.management.api;

import com.peltedex.datastorage.api.ValueType;

import java.io.Serializable;

/**
 * A entry space model object describes the format of the data which is able to persist inside the storage. <br />
 * To create or access this model object from/into the storage them {@link DataStorageManagement} must be used. <br />
 * <br />
 * Each entry space model object instance is only valid inside the scope of the data storage where it comes from. <br />
 *
 */
@Deprecated
public interface EntrySpaceModel extends Serializable {

	/**
	 * Gathers the Entry model object of the entry space. <br />
	 * For further information see {@link EntryModel}. <br />
	 *
	 * @return EntryModel object, if Entry already registered. <br />
	 *         null, if no Entry registered.
	 */
	EntryModel getEntryModel();

	/**
	 * Gathers the sub Entry model object of the entry space. <br />
	 * For further information see {@link EntryModel}. <br />
	 *
	 * @return EntryModel object, if Entry already registered.<br />
	 *         null, if no Entry registered.
	 */
	EntryModel getSubEntryModel();

	/**
	 * Gathers the name of this entry space model.
	 *
	 * @return The name of entry space model.
	 */
	String getName();

	/**
	 * Returns the owner of this entry space
	 *
	 * @return owner of this entry space
	 */
	String getOwner();

	/**
	 * Setter paired with getOwner.
	 */
	void setOwner(String owner);

	/**
	 * Returns the ID of this entry space
	 *
	 * @return ID of this entry space
	 */
	String getId();

	/**
	 * Setter paired with getId.
	 */
	void setId(String id);

	/**
	 * Registers a new entry model to the entry space model. This model could be only build once. If already registered
	 * an exception will be thrown. <br />
	 * The registered model is only temporary registered and cannot be used. To activate the registered model the entry
	 * space models must be persisted. <br />
	 * The definitions of this entry model will be closed for all further changes. The registered entry model could only
	 * be visited by subscribers or publishers.
	 *
	 * @return Returns the registered Entry model. For further usage see {@link EntryModel}.
	 */
	EntryModel newEntryModel(ValueType keyValueType);

	/**
	 * Registers a new sub entry model to the entry space model. This model could be only build once. If already
	 * registered an exception will be thrown. <br />
	 * The registered model is only temporary registered and cannot be used. To activate the registered model the entry
	 * space models must be persisted. <br />
	 * The definitions of this entry model will be closed for all further changes.<br />
	 * A sub entry model can only be registered if a base entry model is already registered.<br />
	 *
	 * @return Returns the registered Entry model. For further usage see {@link EntryModel}.
	 */
	EntryModel newSubEntryModel(ValueType keyValueType);

	/**
	 * Takes an existing model directly, unlike newEntryModel, which builds one from a key type and
	 * throws if one is already registered.
	 */
	void setEntryModel(EntryModel entryModel);

	/**
	 * Counterpart of setEntryModel for the sub entry model; newSubEntryModel requires a base entry
	 * model first, but no such rule is stated for this setter.
	 */
	void setSubEntryModel(EntryModel entryModel);

	/**
	 * Varargs, so calling it with no arguments passes an empty array; getTagModels returns an
	 * array, or null if no tag is registered.
	 */
	void setTagModels(TagModel... tagModels);

	/**
	 * Gathers the specified tag model of the entry space. This tag model is used as key tag for every key that is to be
	 * persisted under this entry space model.
	 *
	 * @param tagName
	 *            The name of the tag model searched by caller.
	 * @return TagModel object, if Tag already registered. <br />
	 *         null, if no Tag registered.
	 */
	TagModel getTagModel(String tagName);

	/**
	 * Gathers all tag models of the entry space. These tags must be used as key-tags to access all persisted keys
	 * within this entry space model.
	 *
	 * @return List of TagModel object. <br />
	 *         null, if no Tag registered.
	 */
	TagModel[] getTagModels();

	/**
	 * This function will return the {@link TagModel model} of the key locate tag
	 * @return the key locate tag model or null if not available.
	 * @see com.peltedex.datastorage.api.DataStorage#getEntrySpace(String)
	 * @see com.peltedex.datastorage.api.DataStorage#getEntrySpace(String, com.peltedex.datastorage.api.Tag...)
	 */
	TagModel getKeyLocateTag();
}
