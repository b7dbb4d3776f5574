/*
 * Shared names and defaults for the listener: map keys for listener status, thread settings, a
 * lock timeout, and the names of its state cache.
 */
package com.wm.pkg.art.listener;

/**
 * 
 * ListenerConstants contains common constants
 * used by the listener. 
 */
public interface ListenerConstants {
    
	/**
	 * Key names for status values reported by the listener.
	 */
	public static final String LAST_ERROR = "lastError"; //$NON-NLS-1$
	public static final String NUM_CONFIGURED_NOTIFS = "numConfiguredNotifs"; //$NON-NLS-1$
    public static final String NUM_ENABLED_NOTIFS = "numEnabledNotifs"; //$NON-NLS-1$
    public static final String PRIMARY_NODE_LABEL = "primaryNode"; //$NON-NLS-1$
	public static final String PRIMARY_NODE_MACHINE_LABEL = "primaryNodeMachineName"; //$NON-NLS-1$
    public static final String LISTENER_THREAD_COUNT = "threadCount"; //$NON-NLS-1$
    public static final String THREAD_CONFIGURATION = "threadConfiguration"; //$NON-NLS-1$
    /**
     * Value used for the threadConfiguration key when nothing else is set.
     */
    public static final String DEFAULT_THREAD_CONFIGURATION = "singleThread";  //$NON-NLS-1$
    
    public static final int DEFAULT_LOCK_TIMEOUT = 5000;
    
    /**
     * These two names are used together to identify the listener state cache and the cache manager
     * that holds it.
     */
    public static final String LISTENER_STATE_CACHE = "ListenerStateStore";
    
    public static final String LISTENER_STATE_CACHE_MANAGER = "SoftwareAG.IS.ART";
    
}
