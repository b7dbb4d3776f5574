package com.wm.pkg.art.datastore;

import com.wm.pkg.art.error.DetailedException;

/**
 * DataStore interface. All implementations for each cache product needs to implement the DataStore 
 * interface
 *
 */
public interface DataStore {
	
	// lock flags
	int READ_LOCK = 1;
	int SHARE_LOCK = 2;
	int EXCLUSIVE_LOCK = 3;
	int NO_LOCK = 4;	
	int INDEFINITE = -1;
	
	/**
	 * Check if the key exists. 
	 * @param key - key to check
	 * @return <code>true</code> if it exists <code>false</code> if not
	 * @throws DetailedException
	 */
	boolean containsKey(String key) throws DetailedException;
	
	/**
	 * Add the key and value to the store
	 * @param key
	 * @param value
	 * @throws DetailedException
	 */
	void put(String key, Object value) throws DetailedException;
	
	/*
	 * Get the values for the specified key
	 */
	Object get(String key, int lockMode) throws DetailedException;
	
	/*
	 * Unlock the specified key.
	 */
	void unlockEntry(String key);
	
	/**
	 * Lock the entry for the specified key
	 * @param key
	 * @param lockTimeout
	 * @return <code>true</code> if the lock was acquired
	 * @throws DetailedException
	 */
	boolean lockEntry(String key, int lockTimeout) throws DetailedException;
	
	/**
	 * Remove the value for the specified key
	 * @param key
	 * @return <code>true</code> if successful, <code>false</code> if not.
	 * @throws DetailedException
	 */
	boolean remove(String key) throws DetailedException;
	
	/**
	 * Remove all entries in the store
	 * @throws DetailedException
	 */
	void removeAll() throws DetailedException;
}
