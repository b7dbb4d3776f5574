/*
 * Defines how a cache-backed store is set up and how named DataStore instances are obtained; the
 * static lookup returns the Ehcache-backed factory.
 */
package com.wm.pkg.art.datastore;

import com.wm.pkg.art.error.DetailedException;

/**
 * An abstract factory class for creating data store objects
 *
 */
public abstract class DataStoreFactory {
	
	public abstract void intializeStore() throws DetailedException;
	
	public abstract DataStore getDataStore(String cacheName) throws DetailedException;
	
    public static DataStoreFactory getDataStoreFactory(String factoryType) throws DetailedException {
		// Whatever factoryType is passed, this returns one lazily created EhcacheFactory shared by
		// all callers.
		return EhcacheFactory.getInstance();        
    }
}
