/*
 * Builds, once and on first demand, a single in-memory DataStorage for lookup through JNDI.
 * getInstance reads Holder.theApi, and the JVM runs Holder's static initializer only on that first
 * read and only once. The initializer builds local lock and event managers, a security context
 * that grants every access, and a tag model manager from the tag system properties. It hands these
 * to a DataStorageJndiImpl with no location service.
 */
package com.peltedex.datastorage.impl.memory;

import com.peltedex.datastorage.api.DataStorage;
import com.peltedex.datastorage.common.TagModelManager;
import com.peltedex.datastorage.impl.common.DataStorageSecurityContext;
import com.peltedex.datastorage.impl.common.MockedDistributedEventManager;
import com.peltedex.datastorage.impl.common.MockedLockManagerImpl;
import com.peltedex.datastorage.impl.common.TagModelManagerFactory;

/**
 * DataStorageJndiImplFactory using initialOnDemandHolder style, guarantee the synchronize and lazy
 * requirements.
 *
 */
public final class DataStorageJndiImplFactory {

    /**
     * Private so the class is used only through getInstance.
     */
    private DataStorageJndiImplFactory() {
    }

    /**
     * Every call returns the same instance, and the first call pays for building it.
     */
    public static DataStorage getInstance() {
        return Holder.theApi;
    }

    private static class Holder {

        /**
         * Assigned only inside the static initializer, which finishes before any reader can see
         * the class.
         */
        private static DataStorage theApi;

        static {
            // The thread's current loader is saved so the finally block can restore it after
            // construction.
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            try {
                // Classes loaded while the storage is built resolve through the loader that loaded
                // this class.
                Thread.currentThread().setContextClassLoader(Holder.class.getClassLoader());

                MockedLockManagerImpl lockManager = new MockedLockManagerImpl();
                MockedDistributedEventManager eventManager = new MockedDistributedEventManager();
                DataStorageSecurityContext securityContext =
                    new MemoryDataStorageSecurityContext("DataStorageJndiImplFactory");
                // TagModels system property tags
                String availableTagsProperty = System.getProperty("datastorage.availableTags");

                String[] availableTags = null;

                // The value is split on commas as given, with no trimming, so "a, b" gives "a" and
                // " b". An absent property leaves null.
                if (availableTagsProperty != null) {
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
                // A null location service makes getEntrySpace log an error and return spaces that
                // have a locate tag without locating them.
                theApi = new DataStorageJndiImpl(securityContext, lockManager, eventManager,
                    tagModelManager, null);

            } finally {
                // Runs even if construction throws, so the calling thread keeps its own loader.
                Thread.currentThread().setContextClassLoader(cl);
            }
        }
    }

    // next 3 method cross over DataStorageSecurityContext.
    private static class MemoryDataStorageSecurityContext extends DataStorageSecurityContext {
        /**
         * Every check below returns true, so any owner can read and write any entry space and
         * administrative checks pass.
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
