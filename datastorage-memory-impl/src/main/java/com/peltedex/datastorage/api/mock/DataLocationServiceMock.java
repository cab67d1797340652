/*
 * Answers every location lookup with one fixed region name and ignores the tag name and value it
 * is given.
 */
package com.peltedex.datastorage.api.mock;

import com.peltedex.datastorage.plugin.api.DataLocationService;

public class DataLocationServiceMock implements DataLocationService {

    /**
     * Returned for every tag, so each locate tag maps to this same region.
     */
    public static final String DEFAULT_LOCATION = "CN";

    /**
     * Mock this interface implementation, return the default location.
     */
    @Override
    public String getLocalName(String tagName, String tagValue) {
        return DEFAULT_LOCATION;
    }
}
