/*
 * Builds, once and on first demand, a DataStorageApiFactory that always hands out the same
 * in-memory DataStorageJndiImpl. getInstance reads Holder.theApi. The JVM runs Holder's static
 * initializer only on that first read, and class initialization runs it once even when callers
 * arrive concurrently. The initializer wires local lock and event managers, a permissive security
 * context and a tag model manager built from system properties, and passes no location service.
 */
package com.peltedex.datastorage.impl.memory;

import com.peltedex.datastorage.common.TagModelManager;
import com.peltedex.datastorage.impl.common.DataStorageSecurityContext;
import com.peltedex.datastorage.impl.common.MockedDistributedEventManager;
import com.peltedex.datastorage.impl.common.MockedLockManagerImpl;
import com.peltedex.datastorage.impl.common.TagModelManagerFactory;

/**
 * DataStorageApiFactoryProducer using initialOnDemandHolder style, guarantee the synchronize and lazy
 * requirements.
 *
 */
public class DataStorageApiFactoryProducer {

    public static final String MAP_DS_NAME = "ds-accessed";

    public static DataStorageApiFactory getInstance() {
        return Holder.theApi;
    }

    private static class Holder {

        /**
         * Written only by the static initializer below, so it is set before any caller can read
         * it.
         */
        private static DataStorageApiFactory theApi;

        static {
            // The caller's context class loader is saved, and classes loaded during construction
            // resolve through this class's loader. The finally block restores the saved loader
            // even when construction throws.
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            try {
                Thread.currentThread().setContextClassLoader(Holder.class.getClassLoader());

                MockedLockManagerImpl lockManager = new MockedLockManagerImpl();
                MockedDistributedEventManager eventManager = new MockedDistributedEventManager();
                DataStorageSecurityContext securityContext =
                    new MemoryDataStorageSecurityContext("DataStorageJndiImplFactory");

                // Tag Model System Properties initialize
                String availableTagsProperty = System.getProperty("datastorage.availableTags");

                String[] availableTags = null;

                if (availableTagsProperty != null) {
                    // The value is split on commas exactly as given, so "a, b" yields "a" and "
                    // b".
                    availableTags = availableTagsProperty.split(",");
                }

                String locateTagsProperty = System.getProperty("datastorage.dataLocationTags");

                String[] locateTags = null;

                if (locateTagsProperty != null) {
                    locateTags = locateTagsProperty.split(",");
                }

                TagModelManagerFactory tagModelManagerFactory =
                    TagModelManagerFactory.getInstance();
                TagModelManager tagModelManager =
                    tagModelManagerFactory.createTagModelManager(availableTags, locateTags);
                // With a null location service, getEntrySpace logs an error for spaces that have a
                // locate tag and returns them without a key locate tag set.
                theApi =
                    new DataStorageApiFactory(new DataStorageJndiImpl(securityContext, lockManager,
                        eventManager, tagModelManager, null));

            } finally {
                // Restoring here keeps the thread's loader unchanged for whatever code ran this
                // class initialization.
                Thread.currentThread().setContextClassLoader(cl);
            }
        }

        // next 3 method cross over DataStorageSecurityContext.
        private static class MemoryDataStorageSecurityContext extends DataStorageSecurityContext {
            /**
             * Every access check below returns true, so each owner may read and write every entry
             * space and each administrative check passes.
             */
            public MemoryDataStorageSecurityContext(final String gaid) {
                super(gaid);
            }

            @Override
            protected boolean hasReadAccess(final String owner, final String entrySpaceName) {
                return true;
            }

            @Override
            protected boolean hasWriteAccess(final String owner, final String entrySpaceName) {
                return true;
            }

            @Override
            protected boolean hasAdministrativeAccess() {
                return true;
            }
        }
    }
}
