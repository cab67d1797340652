package com.peltedex.datastorage.impl.common;

/**
 * Where an entry stands against the store: not yet stored, stored and unchanged, changed, or to be
 * removed.
 */
public enum PersistentState {
	NEW,
	UNMODIFIED,
	MODIFIED,
	REMOVED;
}
