package com.peltedex.datastorage.common;

import java.util.concurrent.locks.Lock;

/**
 * Gives named locks: one held across the cluster, one held on this node only.
 */
public interface LockManager {

	Lock getLock(String name);

	Lock getLocalLock(String name);
}
