/*
 * In-process stand-in for the topics and atomic numbers of a Hazelcast cluster: no cluster is
 * started. Each manager has its own topics, numbers and client id.
 */
package com.peltedex.datastorage.impl.common;

import com.peltedex.datastorage.common.DistributedEventManager;
import com.hazelcast.core.AtomicNumber;
import com.hazelcast.core.ITopic;
import com.hazelcast.core.Instance;
import com.hazelcast.core.Message;
import com.hazelcast.core.MessageListener;
import com.hazelcast.monitor.LocalAtomicNumberStats;
import com.hazelcast.monitor.LocalTopicStats;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A topic per name that hands each published message at once to every listener added to it, and
 * an atomic number per name.
 */
public class MockedDistributedEventManager implements DistributedEventManager {

	/**
	 * A fresh random UUID for each manager, so two managers in one JVM report different client
	 * ids.
	 */
	private final String clientId = UUID.randomUUID().toString();
	/**
	 * Plain HashMaps, read and written only inside the synchronized getTopic and getAtomicNumber,
	 * which makes each lookup and its lazy creation atomic for one manager.
	 */
	private final Map<String, ITopic<?>> topics = new HashMap<String, ITopic<?>>();
	private final Map<String, AtomicNumber> atomicNumbers = new HashMap<String, AtomicNumber>();

	@Override
	@SuppressWarnings("unchecked")
	public synchronized <E> ITopic<E> getTopic(String name) {
		ITopic<E> topic = (ITopic<E>) topics.get(name);
		if (topic == null) {
			topic = new MockedTopic<E>(name);
			topics.put(name, topic);
		}
		return topic;
	}

	@Override
	public synchronized AtomicNumber getAtomicNumber(String name) {
		AtomicNumber atomicNumber = atomicNumbers.get(name);
		if (atomicNumber == null) {
			atomicNumber = new MockedAtomicNumber(name);
			atomicNumbers.put(name, atomicNumber);
		}
		return atomicNumber;
	}

	@Override
	public String getClientId() {
		return clientId;
	}

	/**
	 * Delivers each message to the listeners on the publishing thread.
	 */
	private static class MockedTopic<E> implements ITopic<E> {

		private final String name;
		/**
		 * Copy-on-write, so publish iterates a snapshot: a listener added or removed during
		 * delivery, even by a listener itself, affects only later publishes, and no
		 * ConcurrentModificationException arises.
		 */
		private final List<MessageListener<E>> listeners = new CopyOnWriteArrayList<MessageListener<E>>();

		MockedTopic(String name) {
			this.name = name;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public void publish(E messageObject) {
			// One Message object is built and handed to every listener.
			Message<E> message = new Message<E>(name, messageObject);
			for (MessageListener<E> listener : listeners) {
				// Runs on the caller's thread; if a listener throws, publish exits and the
				// remaining listeners get nothing.
				listener.onMessage(message);
			}
		}

		@Override
		public void addMessageListener(MessageListener<E> listener) {
			listeners.add(listener);
		}

		@Override
		public void removeMessageListener(MessageListener<E> listener) {
			// Removes one occurrence, matched by equals; a listener added twice receives each
			// message twice and must be removed twice.
			listeners.remove(listener);
		}

		@Override
		public LocalTopicStats getLocalTopicStats() {
			throw new UnsupportedOperationException("No statistics without a cluster");
		}

		@Override
		public Instance.InstanceType getInstanceType() {
			return Instance.InstanceType.TOPIC;
		}

		@Override
		public void destroy() {
			// The topic stays in the manager's map, so a later getTopic returns this same topic,
			// now with no listeners.
			listeners.clear();
		}

		@Override
		public Object getId() {
			return name;
		}
	}

	/**
	 * An AtomicLong under a name.
	 */
	private static class MockedAtomicNumber implements AtomicNumber {

		private final String name;
		private final AtomicLong number = new AtomicLong();

		MockedAtomicNumber(String name) {
			this.name = name;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public long addAndGet(long delta) {
			return number.addAndGet(delta);
		}

		@Override
		public boolean compareAndSet(long expect, long update) {
			return number.compareAndSet(expect, update);
		}

		@Override
		public long decrementAndGet() {
			return number.decrementAndGet();
		}

		@Override
		public long get() {
			return number.get();
		}

		@Override
		public long getAndAdd(long delta) {
			return number.getAndAdd(delta);
		}

		@Override
		public long getAndSet(long newValue) {
			return number.getAndSet(newValue);
		}

		@Override
		public long incrementAndGet() {
			return number.incrementAndGet();
		}

		@Override
		public void set(long newValue) {
			number.set(newValue);
		}

		@Override
		public boolean weakCompareAndSet(long expect, long update) {
			return number.weakCompareAndSet(expect, update);
		}

		@Override
		public void lazySet(long newValue) {
			number.lazySet(newValue);
		}

		@Override
		public LocalAtomicNumberStats getLocalAtomicNumberStats() {
			throw new UnsupportedOperationException("No statistics without a cluster");
		}

		@Override
		public Instance.InstanceType getInstanceType() {
			return Instance.InstanceType.ATOMIC_NUMBER;
		}

		@Override
		public void destroy() {
			// Resets the value to 0 instead of discarding the number; getAtomicNumber keeps
			// returning this object for the name.
			number.set(0);
		}

		@Override
		public Object getId() {
			return name;
		}
	}
}
