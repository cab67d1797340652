package com.peltedex.datastorage.management.api;

import java.io.InputStream;

/**
 * Interface for DataModel validation. To be used for validation of the user's data model on startup.
 *
 */
@Deprecated
public interface DataModelValidator {

	/**
	 * Runs the data model validation and logs the validation result.
	 *
	 * @param file
	 *            An input stream for the data model xml.
	 */
	boolean validate(InputStream file);

	/**
	 * Runs the data model validation and logs the validation result.
	 *
	 * @param filePath
	 *            Path to the data model xml.
	 */
	boolean validate(String filePath);

}
