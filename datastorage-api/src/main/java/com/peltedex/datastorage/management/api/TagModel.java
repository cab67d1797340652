package com.peltedex.datastorage.management.api;

/**
 * A tag model interface allows to gather the name of the tag model stored within the data storage. Each tag can exist
 * within an entry model a single time. <br />
 * To create or access this model object from/into the storage them {@link EntrySpaceModel} must be used. <br />
 * <br />
 * Each tag model object instance is only valid inside the scope of the data storage where it comes from. <br />
 *
 */
@Deprecated
public interface TagModel {

	/**
	 * Gathers the name of this tag model.
	 *
	 * @return The name of the tag model.
	 * @throws DataStorageRuntimeException
	 */
	String getName();
}
