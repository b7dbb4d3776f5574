package com.wm.pkg.art.transaction;

import java.util.HashMap;

/**
 * A cache for ConnectionState objects.
 */
class ConnectionStateCache
{
	private static HashMap _cache = new HashMap();

	/**
	 * Retrives the cached ConnectionState. If no ConnectionState is 
	 * found in the cache, return null
	 */
	public synchronized static ConnectionState getCachedConnectionState()
	{
		return (ConnectionState)_cache.get(Thread.currentThread());
	}

	/**
	 * caches the ConnectionState passed in
	 */
	public synchronized static void cacheConnectionState(ConnectionState cachedConnectionState)
	{
		_cache.put(Thread.currentThread(), cachedConnectionState);
	}

	/**
	 * Removes up any connection object associated with current thread
	 * from the cache.
	 */
	public synchronized static void clearConnectionCache()
	{
		cacheConnectionState(null);
	}
}
