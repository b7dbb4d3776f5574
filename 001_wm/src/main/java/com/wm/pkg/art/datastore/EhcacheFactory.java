package com.wm.pkg.art.datastore;

import com.wm.app.b2b.server.cache.CacheManagerUtil;
import com.wm.pkg.art.error.DetailedException;

import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Ehcache;

/**
 * EhcacheFactory implementation
 *
 */
public class EhcacheFactory extends DataStoreFactory{
		
	private static final String CACHE_MANAGER_NAME = "SoftwareAG.IS.ART";
	private static CacheManager cacheManager;
	
	// created lazily by getInstance()
	private static EhcacheFactory cachefactory = null;
	
	public EhcacheFactory() throws DetailedException {
		intializeStore();
	}
	
	/**
	 * Initialize for cache implementation
	 * @throws DetailedException 
	 */
	@Override
	public void intializeStore() throws DetailedException {
		
		cacheManager = CacheManagerUtil.getCacheManager(CACHE_MANAGER_NAME);
		
		if(cacheManager==null){
			throw new DetailedException(114, 720, "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle");
		}
	}
	/**
	 * Create a new EhcacheStore for the cache. The cache must already be defined
	 * in the cache manager.
	 */
	@Override
	public DataStore getDataStore(String name) throws DetailedException{
		
		DataStore store = null;
		Ehcache cache = null;
		try{
			cache = (Ehcache)cacheManager.getEhcache(name);
					
			if(cache==null){
				throw new DetailedException(114, 721,
										new String[]{name}, "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle");
			}
			
			store = new EhcacheStore(cache);			
			
		}catch(Exception ex){
			throw new DetailedException(114, 722,
											new String[]{name}, "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle", ex);
		}
		
		return store;
		
	}
	
	/**
	 * Get the instance of the class.
	 * @return the factory instance
	 * @throws DetailedException 
	 */
	public static DataStoreFactory getInstance() throws DetailedException{
		
		if(cachefactory==null)
			cachefactory = new EhcacheFactory();
		
		return cachefactory;
	}
}
