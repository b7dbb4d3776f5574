// Stand-in for the webMethods Integration Server API: the settings of a JCA connection pool.
package com.wm.app.b2b.server.jca;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

/**
 * Pool settings read from a connection node's connection manager properties: poolable,
 * minimumPoolSize, maximumPoolSize, poolIncrementSize, blockingTimeout (ms), expireTimeout (ms),
 * startupRetryCount, startupBackoffSecs. Values may be Strings or numbers; a missing key takes
 * the default of the property descriptors (true, 1, 10, 1, 1000, 1000, 0, 10), and so does a
 * value that is not a number (the runtime validates the settings before any pool sees them).
 */
public class ConnectionManagerProperties
{
	private boolean poolable = true;
	private int minimumPoolSize = 1;
	private int maximumPoolSize = 10;
	private int poolIncrementSize = 1;
	private long blockingTimeout = 1000;
	private long expireTimeout = 1000;
	private int startupRetryCount = 0;
	private int startupBackoffSecs = 10;
	private boolean poolOnCommit = false;

	public ConnectionManagerProperties(IData properties)
	{
		if (properties == null) {
			return;
		}
		IDataCursor c = properties.getCursor();
		try {
			Object v = IDataUtil.get(c, "poolable");
			if (v != null) {
				poolable = Boolean.valueOf(v.toString().trim()).booleanValue();
			}
			minimumPoolSize = (int) number(c, "minimumPoolSize", minimumPoolSize);
			maximumPoolSize = (int) number(c, "maximumPoolSize", maximumPoolSize);
			poolIncrementSize = (int) number(c, "poolIncrementSize", poolIncrementSize);
			blockingTimeout = number(c, "blockingTimeout", blockingTimeout);
			expireTimeout = number(c, "expireTimeout", expireTimeout);
			startupRetryCount = (int) number(c, "startupRetryCount", startupRetryCount);
			startupBackoffSecs = (int) number(c, "startupBackoffSecs", startupBackoffSecs);
		} finally {
			c.destroy();
		}
	}

	private long number(IDataCursor c, String key, long dflt)
	{
		Object v = IDataUtil.get(c, key);
		if (v == null || v.toString().trim().length() == 0) {
			return dflt;
		}
		if (v instanceof Number) {
			return ((Number) v).longValue();
		}
		try {
			return Long.parseLong(v.toString().trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	/** The settings as the pool uses them, all values as Strings. */
	public IData getAsData()
	{
		return IDataFactory.create(new Object[][] {
			{"poolable", String.valueOf(poolable)},
			{"minimumPoolSize", String.valueOf(minimumPoolSize)},
			{"maximumPoolSize", String.valueOf(maximumPoolSize)},
			{"poolIncrementSize", String.valueOf(poolIncrementSize)},
			{"blockingTimeout", String.valueOf(blockingTimeout)},
			{"expireTimeout", String.valueOf(expireTimeout)},
			{"startupRetryCount", String.valueOf(startupRetryCount)},
			{"startupBackoffSecs", String.valueOf(startupBackoffSecs)}});
	}

	/**
	 * When true, a connection used in a transaction goes back to the pool when the transaction
	 * ends, even if its handle was not closed (the handle is then closed by the pool).
	 */
	public boolean getPoolOnCommit()
	{
		return poolOnCommit;
	}

	public void setPoolOnCommit(boolean poolOnCommit)
	{
		this.poolOnCommit = poolOnCommit;
	}

	boolean isPoolable()
	{
		return poolable;
	}

	int getMinimumPoolSize()
	{
		return poolable ? minimumPoolSize : 0;
	}

	int getMaximumPoolSize()
	{
		return maximumPoolSize;
	}

	int getPoolIncrementSize()
	{
		return poolIncrementSize;
	}

	long getBlockingTimeout()
	{
		return blockingTimeout;
	}

	long getExpireTimeout()
	{
		return expireTimeout;
	}
}
