/*
 * DataStorageImpl variant that can be built with no arguments or fully wired. In the fully wired
 * form it also creates its own in-memory management object from the same lock manager, event
 * manager and tag model manager, so it is ready for getEntrySpace once construction ends.
 */
package com.peltedex.datastorage.impl.memory;

import com.peltedex.datastorage.common.TagModelManager;
import com.peltedex.datastorage.impl.common.DataStorageSecurityContext;
import com.peltedex.datastorage.impl.common.MockedDistributedEventManager;
import com.peltedex.datastorage.impl.common.MockedLockManagerImpl;
import com.peltedex.datastorage.management.impl.memory.DataStorageManagementImpl;
import com.peltedex.datastorage.plugin.api.DataLocationService;

import org.springframework.stereotype.Component;

/**
 * This is a wrapper for datastorage, it provide a empty constructor for jndi service.
 *
 */
@Component
public class DataStorageJndiImpl extends DataStorageImpl {

    public DataStorageJndiImpl(final DataStorageSecurityContext securityContext,
        final MockedLockManagerImpl lockManager, final MockedDistributedEventManager eventManager,
        final TagModelManager tagModelManager, final DataLocationService dataLocationService) {

        super(securityContext, lockManager, eventManager, tagModelManager, dataLocationService);

        // Sharing the managers with the storage keeps entry space models and locks consistent
        // between both.
        setDataStorageManagement(new DataStorageManagementImpl(lockManager, eventManager,
            tagModelManager));
    }

    /**
     * Leaves every collaborator null and registers no topic listener. Management must be set
     * before getEntrySpace is used.
     */
    public DataStorageJndiImpl() {
    }
}
