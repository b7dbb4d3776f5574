/*
 * Exposes an Ehcache as a string-keyed DataStore, guarding writes and locked reads with per-key
 * Ehcache read/write locks. put takes the key's write lock, stores an Element and releases the
 * lock in a finally block. get reads directly for NO_LOCK and otherwise holds the read lock while
 * reading. lockEntry and unlockEntry let a caller hold a key's write lock across several calls,
 * and unlockEntry releases it only for the thread that owns it. Failures become DetailedException
 * carrying the cache name and key, and each step is logged as a CoordinationLog debug message.
 */
package com.wm.pkg.art.datastore;

import com.wm.app.b2b.server.Server;
import com.wm.pkg.art.cluster.CoordinationLog;
import com.wm.pkg.art.error.DetailedException;

import net.sf.ehcache.Ehcache;
import net.sf.ehcache.Element;
import net.sf.ehcache.constructs.nonstop.NonStopCacheException;

/**
 * Ehcache implementation
 *
 */
public class EhcacheStore implements DataStore {

	private Ehcache cache = null;
	/**
	 * Cache name captured once at construction and used as the first argument of the error
	 * messages.
	 */
	private String cacheName = null;	
	
	public EhcacheStore(Ehcache ehcache){
		cache = ehcache;
		// A null ehcache fails here with a NullPointerException, so after construction cache is
		// never null.
		cacheName = ehcache.getName();
	}	
	
	/*
	 * Check if the value exists
	 */
	public boolean containsKey(String key){
		
		return cache.isKeyInCache(key);
	}
	
	/*
	 * Add the value for the key
	 */
	public void put(String key, Object value) throws DetailedException{
		
		log("EhCache#put = KEY: "+ key+"/VALUE: "+value );
		String semaphoreKey  = key;
		try{		
			// hold a write lock on the key while updating it
										
			log("EhCache#put - attempt to acquire write lock, KEY: "+ semaphoreKey);
			// Blocks until the lock is held, because the helper retries without limit, so its
			// return value is always true here.
			tryWriteLockOnKey(semaphoreKey);
			log("EhCache#put - acquired write lock, KEY: "+ semaphoreKey);
				
			Element e = new Element(key, value);
			cache.put(e);
			log("EhCache#put - put completed, KEY: "+ semaphoreKey);
		
		}catch(Throwable t){
			
			// Any Throwable, including Errors, is logged and rethrown as DetailedException 723.
			Server.logError(t);
			
			throw new DetailedException(114, 723,
										new String[]{cacheName,key}, "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle", t);
		}finally{
			
			//release the write lock
			log("EhCache#put - calling releaseWriteLockOn = KEY: "+ semaphoreKey);
			// Runs on both the success and the error path, so put does not leave the key
			// write-locked after it returns or throws.
			cache.releaseWriteLockOnKey(semaphoreKey);
			log("EhCache#put - released write lock, KEY: "+ semaphoreKey);
		}
	}
	
	/*
	 * Lock the entry for the key
	 */
	public boolean lockEntry(String key, int waitMillis) throws DetailedException{
		
		log("EhCache#lockEntry = KEY: "+ key+", wait time: "+waitMillis);
		boolean status = false;
		try {
			// A negative wait means wait without limit through the retry loop; zero or more uses
			// Ehcache's timed try, so 500 waits up to 500 ms and then yields false.
			if(waitMillis<0){
				log("EhCache#lockEntry - attempt to acquire write lock, KEY: "+ key);
				status = tryWriteLockOnKey(key);
			}else{
				log("EhCache#lockEntry - try write lock, KEY: "+ key+", wait: "+waitMillis);
				status = cache.tryWriteLockOnKey(key, waitMillis);
			}
			
			log("EhCache#lockEntry = KEY: "+ key+", status: "+status);

		} catch (InterruptedException e) {				
			
			Server.logError(e);
			
			throw new DetailedException(114, 725,
											new String[]{cacheName, key}, "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle", e);
		}
		
		// A timed-out lock becomes DetailedException 726, so the method either returns true or
		// throws.
		if(status==false){
			throw new DetailedException(114, 726,
						new String[]{cacheName, key}, "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle");
		}
		
		return status;
	}	
	
	/*
	 * Unlock the entry for the key
	 */
	public void unlockEntry(String key){
		
		log("EhCache#unlockEntry = KEY: "+ key);
		try{		
			// Ownership is checked first so that a thread that never locked the key does not
			// release a lock held by another thread.
			boolean isLocked = cache.isWriteLockedByCurrentThread(key);
			
			if(isLocked){
				//release the write lock
				log("EhCache#unlockEntry - calling releaseWriteLockOn = KEY: "+ key);
				cache.releaseWriteLockOnKey(key);
				log("EhCache#unlockEntry - released write lock, KEY: "+ key);
			
			}else{
				log("EhCache#unlockEntry - ignoring unlock request. Lock not owned by this thread = KEY: "+ key);
			}
		}catch(Throwable t){
			
			// Release failures are only logged, so unlockEntry never throws.
			log("EhCache.unlockEntry. Exception occurred while trying to release write lock, KEY: "+ key+"----"+t);
		}
	}
	
	/*
	 * Get the value for the key
	 */
	public Object get(String key, int getLock) throws DetailedException{
		// Only NO_LOCK skips the read lock; every other value goes through the private get, which
		// waits for the read lock.
		if(DataStore.NO_LOCK==getLock){
			return getCachedValue(key);			
		}else{
			return get(key);
		}
	}
	
	/*
	 * Remove the entries for the key
	 */
	public boolean remove(String key)throws DetailedException{
		
		boolean isSucessfull = false;
		try{
			// Returns false when no element was stored under the key; a failure is reported as 727
			// without its cause.
			isSucessfull = cache.remove(key);
		}catch(Exception e){
			throw new DetailedException(114, 727,
					new String[]{cacheName, key}, "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle");
		}
		
		return isSucessfull;
	}
	
	/*
	 * Remove all entries
	 */
	public void removeAll()throws DetailedException{
		
		try{
			// Any Exception here is logged and dropped, so callers see no error from a failed
			// clear.
			cache.removeAll();
		}catch(Exception e){
			
			//log and continue
			log("Ignorning the EhCache#removeAll exception. Exception:"+e.getLocalizedMessage());
		}
	}
	
	private Object get(String key) throws DetailedException{
		
		log("EhCache#get = KEY: "+ key);
		Object value = null;
		
		try{
			String semaphoreKey = key;
			
			// hold a read lock on the key while reading it
			log("EhCache#get - attempt to acquire read lock, KEY: "+ semaphoreKey);
			// Waits as long as needed; a NonStopCacheException only triggers another attempt.
			tryReadLockOnKey(semaphoreKey);
			
			log("EhCache#get - acquired read lock, KEY: "+ semaphoreKey);			
			value = getCachedValue(key);
			
		}catch(DetailedException de){
			
			// Rethrown unchanged; the finally block still releases the read lock first.
			throw de;
			
		}finally{
			
			//release the read lock
			log("EhCache#get - calling releaseReadLockOn = KEY: "+ key);
			cache.releaseReadLockOnKey(key);
			log("EhCache#get - released read lock, KEY: "+ key);
		}
		return value;
	}
	
	private Object getCachedValue(String key) throws DetailedException{
		Object value = null;
		try{
			Element element = cache.get(key);
		
			// A missing key and an element whose value is null both yield null to the caller.
			if(element==null){
				return null;
			}
			
			value = element.getObjectValue();
			
			log("EhCache#get - get completed, KEY: "+ key);
		
		}catch(Throwable t){
			
			Server.logError(t);
			
			throw new DetailedException(114, 724,
					new String[]{cache.getName(),key}, "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle", t);
		}
		return value;
	}
	/*
	 * Attempt to lock the key for read. Retries until the lock is acquired.
	 * 
	 * NonStopCacheException - logged and the attempt is repeated
	 */
	private boolean tryReadLockOnKey(String key){
		
		boolean locked = false;
		int attempt = 0;
		// The loop exits only after the lock is acquired, so the method returns true or does not
		// return; NonStopCacheException is logged and retried, while other exceptions propagate.
		while (!locked){
			try {
				attempt++;
				log("EhCache#tryReadLockOnKey - attempt to acquire read lock, KEY: "+ key+", attempt: "+attempt);
				cache.acquireReadLockOnKey(key);
				locked = true;
				log("EhCache#tryReadLockOnKey - acquired read lock, KEY: "+ key+", attempt: "+attempt);
			} catch (NonStopCacheException nsce) {
				log("EhCache#tryReadLockOnKey - Attempt ["+attempt+"], "+"("+ nsce.getClass().getName() + ") : "+ nsce.getMessage());
			}
		}
		
		log("EhCache#tryReadLockOnKey - KEY: "+ key+"/status: "+locked);		
		return locked;
	}
	

	/*
	 * Attempt to lock the key for write. Retries until the lock is acquired.
	 * 
	 * NonStopCacheException - logged and the attempt is repeated
	 */
	private boolean tryWriteLockOnKey(String key){
		
		boolean locked = false;
		int attempt = 0;
		// Same retry rule as the read-lock helper: only NonStopCacheException is retried, and the
		// attempt counter exists only for the log.
		while (!locked){
			try {
				attempt++;
				log("EhCache#tryWriteLockOnKey - attempt to acquire write lock, KEY: "+ key+", attempt: "+attempt);
				cache.acquireWriteLockOnKey(key);
				locked = true;
				log("EhCache#tryWriteLockOnKey - acquired write lock, KEY: "+ key+", attempt: "+attempt);
			} catch (NonStopCacheException nsce) {
				log("EhCache#tryWriteLockOnKey - Attempt ["+attempt+"], "+"("+ nsce.getClass().getName() + ") : "+ nsce.getMessage());
			}
		}
		
		log("EhCache#tryWriteLockOnKey - KEY: "+ key+"/status: "+locked);
		
		return locked;
	}
	
	private void log(String msg){
		// Each message is prefixed with the cache name, or "null" when no cache is set.
		String ehCacheName = "[Cachename: "+((cache!=null)?cache.getName():"null")+"] ";
		msg = ehCacheName+msg;
		CoordinationLog.debugMsg(114, 1403, new String[]{msg});
		
	}
}
