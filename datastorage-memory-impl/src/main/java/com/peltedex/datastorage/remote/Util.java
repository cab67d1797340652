package com.peltedex.datastorage.remote;

import com.peltedex.datastorage.api.mock.DataLocationServiceMock;

/**
 * Helpers for telling local regions from remote ones.
 */
public final class Util {

	private Util() {
	}

	/**
	 * True for the region of this node, DataLocationServiceMock.DEFAULT_LOCATION; every other
	 * region is remote.
	 */
	public static boolean isLocal(String regionName) {
		return DataLocationServiceMock.DEFAULT_LOCATION.equals(regionName);
	}
}
