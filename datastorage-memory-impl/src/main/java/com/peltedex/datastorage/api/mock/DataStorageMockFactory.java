/*
 * Spring configuration that builds one in-memory DataStorage from local lock and event managers, a
 * test security context, a tag model manager read from system properties, and the fixed-answer
 * location service. The tag properties are parsed first because the tag model manager they feed is
 * shared by the storage and its management object. Management is attached after construction,
 * since getEntrySpace reads it.
 */
package com.peltedex.datastorage.api.mock;

import com.peltedex.datastorage.api.DataStorage;
import com.peltedex.datastorage.common.TagModelManager;
import com.peltedex.datastorage.impl.common.DataStorageSecurityContext;
import com.peltedex.datastorage.impl.common.MockedDistributedEventManager;
import com.peltedex.datastorage.impl.common.MockedLockManagerImpl;
import com.peltedex.datastorage.impl.common.TagModelManagerFactory;
import com.peltedex.datastorage.impl.memory.DataStorageImpl;
import com.peltedex.datastorage.impl.memory.TestDataStorageSecurityContext;
import com.peltedex.datastorage.management.impl.memory.DataStorageManagementImpl;
import com.peltedex.datastorage.plugin.api.DataLocationService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * DataStorageMockFactory for spring.
 */
@Configuration
public class DataStorageMockFactory {

    private static final String DATASTORAGE_AVAILABLE_TAGS = "datastorage.availableTags";
    private static final String DATASTORAGE_DATA_LOCATION_TAGS = "datastorage.dataLocationTags";

    /**
     * Being static, this bean method can be called without an instance of the configuration class.
     * The system properties are read when the bean is created, so they must be set before the
     * context starts.
     */
    @Bean
    public static DataStorage getDataStorageClient() {

        MockedLockManagerImpl lockManager = new MockedLockManagerImpl();
        MockedDistributedEventManager eventManager = new MockedDistributedEventManager();
        DataStorageSecurityContext securityContext = new TestDataStorageSecurityContext("test");
        // Tag Model System Properties initialize

        TagModelManagerFactory tagModelManagerFactory = TagModelManagerFactory.getInstance();

        String availableTagsProperty = System.getProperty(DATASTORAGE_AVAILABLE_TAGS);

        String[] availableTags = null;

        // An absent property leaves the array null, and null is passed on to the tag model
        // factory.
        if (availableTagsProperty != null) {
            // All whitespace is stripped before splitting, so " a , b " becomes "a,b" and then the
            // names {"a", "b"}.
            String trimString = availableTagsProperty.replaceAll("\\s+", "");

            availableTags = trimString.split(",");
        }

        String locateTagsProperty = System.getProperty(DATASTORAGE_DATA_LOCATION_TAGS);

        String[] locateTags = null;

        // Parsed the same way as the available tags: whitespace removed, then split on commas.
        if (locateTagsProperty != null) {
            String trimString = locateTagsProperty.replaceAll("\\s+", "");

            locateTags = trimString.split(",");
        }

        // One manager instance is shared by the storage and its management object, so both see the
        // same tag and entry space models.
        TagModelManager tagModelManager =
            tagModelManagerFactory.createTagModelManager(availableTags, locateTags);

        DataLocationService locationService = new DataLocationServiceMock();

        DataStorageImpl impl =
            new DataStorageImpl(securityContext, lockManager, eventManager, tagModelManager,
                locationService);

        // The same lock and event managers are passed here as to the storage, so both work against
        // the same locks and topics.
        impl.setDataStorageManagement(
            new DataStorageManagementImpl(lockManager, eventManager, tagModelManager));
        return impl;
    }
}
