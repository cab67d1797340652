/*
 * One query hit, giving its entry together with that entry's parent.
 */
package com.peltedex.datastorage.api;

public interface QueryResultEntry {

	Entry getParentEntry();

	Entry getEntry();

}
