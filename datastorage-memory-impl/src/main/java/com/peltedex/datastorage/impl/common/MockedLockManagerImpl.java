/*
 * In-process stand-in for the locks of a Hazelcast cluster: no cluster is started, and the locks
 * hold within this JVM only.
 */
package com.peltedex.datastorage.impl.common;

import com.peltedex.datastorage.common.LockManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * One reentrant lock per name; without a cluster, the cluster lock and the local lock of a name are
 * the same lock.
 */
public class MockedLockManagerImpl implements LockManager {

	private final Map<String, Lock> locks = new HashMap<String, Lock>();

	@Override
	public synchronized Lock getLock(String name) {
		Lock lock = locks.get(name);
		if (lock == null) {
			lock = new ReentrantLock();
			locks.put(name, lock);
		}
		return lock;
	}

	@Override
	public Lock getLocalLock(String name) {
		return getLock(name);
	}
}
