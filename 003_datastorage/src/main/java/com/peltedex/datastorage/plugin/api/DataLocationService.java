package com.peltedex.datastorage.plugin.api;

public interface DataLocationService {

	/**
	 * Takes the date as a string; the interface fixes no format.
	 */
	public String getLocalName(String date, String datatype);
}
