package com.wm.pkg.art.isproxy;

/**
 * Settings of the shared cache the clustered runtime keeps its coordination state in.
 */
public class SharedCacheConfig {

	/** the setting holding the longest time (milliseconds) a shared cache lock may be held */
	private static final String MAX_LOCK_DURATION_KEY = "watt.art.sharedCache.maxLockDuration";

	/** used when the setting is absent */
	private static final String DEFAULT_MAX_LOCK_DURATION = "180000";

	/**
	 * @return the longest time in milliseconds a lock on a shared cache entry may be held
	 */
	public static String getMaxLockDuration() {
		return com.wm.util.Config.getProperty(DEFAULT_MAX_LOCK_DURATION, MAX_LOCK_DURATION_KEY);
	}
}
