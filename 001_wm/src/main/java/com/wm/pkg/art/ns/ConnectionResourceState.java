package com.wm.pkg.art.ns;

/**
 * The states of a connection resource and of its connection pool, and their names.
 * <p>
 * The connection manager properties bridge reports the pool state ("PoolState")
 * with the same numbers as {@link ConnectionResource#getState()}, so both are named here.
 * The names are the ones the admin services accept and compare
 * ("enabled", "disabled", "shuttingdown").
 */
public class ConnectionResourceState
{
	/** No pool: the connection is disabled. */
	static final int DISABLED = 0;

	/** The pool is shut down (gracefully) and the connection is no longer enabled. */
	static final int SHUTDOWN = 1;

	/** The pool is running. */
	static final int ENABLED = 2;

	/** The pool is being started. */
	static final int STARTING = 3;

	/**
	 * Returns the name of a state.
	 *
	 * @param state 0 disabled, 1 shut down, 2 enabled, 3 starting; anything else (e.g. -1) is unknown
	 * @return "disabled", "shuttingdown", "enabled", "pendingEnabled" or "unknown"
	 */
	public static String getStateString(int state)
	{
		switch (state)
		{
			case DISABLED:
				return "disabled";
			case SHUTDOWN:
				return "shuttingdown";
			case ENABLED:
				return "enabled";
			case STARTING:
				return "pendingEnabled";
			default:
				return "unknown";
		}
	}
}
