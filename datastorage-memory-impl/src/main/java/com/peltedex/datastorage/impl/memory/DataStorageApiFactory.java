package com.peltedex.datastorage.impl.memory;

import com.peltedex.hwa.api.commons.HwaApiFactory;

import java.io.InputStream;

/**
 * DataStorage total single instance factory, to create DataStorage interface instance by jndi service.
 *
 */
public class DataStorageApiFactory implements HwaApiFactory {

    private DataStorageJndiImpl dataStorageJndi;

    public DataStorageApiFactory(final DataStorageJndiImpl dataStorageJndi) {
        this.dataStorageJndi = dataStorageJndi;
    }

    @Override
    public Object createInstance() {

        // Every call returns the instance given at construction. Nothing new is created.
        return dataStorageJndi;
    }

    @Override
    public Object createInstance(final InputStream manifestInputStream) {
        // The manifest stream is ignored and is neither read nor closed.
        return createInstance();
    }
}
