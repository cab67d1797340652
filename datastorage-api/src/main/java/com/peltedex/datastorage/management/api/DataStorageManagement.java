package com.peltedex.datastorage.management.api;

/**
 * This management interface allows to query and manipulate the data model of a specific data storage instance. Any
 * class implementing the management interface provided by DataStorage is able to manipulate the model and thus corrupt
 * the storage instance.
 *
 */
@Deprecated
public interface DataStorageManagement {

	/**
	 * Creates a new entry space model object. The instance of this class is ready to use. For persisting this model
	 * object call {@link #persist(EntrySpaceModel)}.<br />
	 * If no name specified (name==null) a name will be generated.<br />
	 * If name is already in use a StaleDataModelException will be thrown.<br />
	 * If name is not following the naming rules a ValidationException will be thrown.
	 *
	 * @param name
	 *            The name of the new entry space model.
	 * @return A new instance of EntrySpaceModel
	 */
	EntrySpaceModel newEntrySpaceModel(String name);

	/**
	 * Retrieves an EntrySpaceModel instance for the specifiedName. If model is not existing retrieves null.
	 *
	 * @param entrySpaceName
	 *            The name of the entry space model.
	 * @return An entry space model instance if existing for specifiedName. Or a null-value if no model is existing
	 *         for this name.
	 */
	EntrySpaceModel getEntrySpaceModel(String entrySpaceName);

	/**
	 * Persists the specified EntrySpaceModel instance.<br />
	 * If model is not already persisted (model.isPersisted==false) the model object is persisted into the storage. So
	 * the responsible manager knows about the new model. All other manager instances can synchronize their storage
	 * configuration.<br>
	 * If model is already persisted (model.isPersisted==true) the model object is updated. So all dependent manager
	 * instances can update their storage configuration.<br>
	 * If model is already persisted (model.isPersisted==true) and got a newer version within the storage a
	 * StaleDataModelException will be thrown.<br>
	 * If model is already persisted (model.isPersisted==true) and marked as deleted (model.isDeleted) the model object
	 * will be deleted inside the storage. So no manager instance will synchronize this storage model object as long as
	 * not restored.<br>
	 * If model is not already persisted (model.isPersisted==false) and marked as deleted (model.isDeleted) or
	 * unsynchronized (model.isSynchronized==false) Nothing will happen.<br>
	 * For more information about persisting of DataStorageObject see {@link #getEntrySpaceModel(String)}.
	 *
	 * @param model
	 *            The EntrySpaceModel to be persisted.
	 */
	void persist(EntrySpaceModel model);

	/**
	 * Creates a new tag model object. The instance of this class is ready to use. For persisting this model object call
	 * {@link #persist(EntrySpaceModel)}.<br />
	 * If no name specified (name==null) a name will be generated.<br />
	 * If name is already in use a StaleDataModelException will be thrown.<br />
	 * If name is not following the naming rules a ValidationException will be thrown.
	 *
	 * @param tagName
	 *            The name of the new tag model.
	 * @return A new Tag model. Nothing will be persisted.
	 */
	TagModel newTagModel(String tagName);
}
