/*
 * Serializable name and value pair, created through DataStorage.newTag.
 */
package com.peltedex.datastorage.api;

import java.io.Serializable;

public interface Tag extends Serializable {
	String getName();

	String getValue();
}
