package com.peltedex.datastorage.impl.common;

/**
 * A query criterion that tells whether a key or an entry matches.
 */
public interface Evaluable<T> {

	boolean evaluate(T object);
}
