package com.peltedex.datastorage.common;

import com.hazelcast.core.AtomicNumber;
import com.hazelcast.core.ITopic;

/**
 * Gives the topics and atomic numbers that the nodes of a data storage cluster share.
 */
public interface DistributedEventManager {

	/**
	 * The topic with this name; every call with the same name gives the same topic.
	 */
	<E> ITopic<E> getTopic(String name);

	AtomicNumber getAtomicNumber(String name);

	/**
	 * The id of this node, carried by the events it publishes.
	 */
	String getClientId();
}
