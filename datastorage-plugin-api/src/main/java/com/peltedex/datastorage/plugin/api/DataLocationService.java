package com.peltedex.datastorage.plugin.api;

public interface DataLocationService {

	/**
	 * Takes the name and value of a data location tag and gives the region where that data lives.
	 */
	public String getLocalName(String tagName, String tagValue);
}
