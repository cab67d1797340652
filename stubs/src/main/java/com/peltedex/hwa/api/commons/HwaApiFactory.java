/*
 * Stand-in for the HwaApiFactory of the maker's HWA API, which no registry serves. It holds only
 * the two methods that DataStorageApiFactory implements, so that the memory storage builds and can
 * be handed to a host.
 */
package com.peltedex.hwa.api.commons;

import java.io.InputStream;

/**
 * A factory through which the HWA host obtains an API instance.
 */
public interface HwaApiFactory {

	Object createInstance();

	Object createInstance(InputStream manifestInputStream);
}
