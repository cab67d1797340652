package com.peltedex.datastorage.impl.common;

import java.io.Serializable;

/**
 * An event that one node of the storage publishes to the others, carrying the client id of the
 * node it comes from.
 */
public abstract class AbstractDataStorageEvent implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String originNodeId;

	public AbstractDataStorageEvent(String clientId) {
		this.originNodeId = clientId;
	}

	public String getOriginNodeId() {
		return originNodeId;
	}
}
