// Stand-in for the webMethods Integration Server API: the JCA connection pool of a connection node.
package com.wm.app.b2b.server.jca;

import com.wm.data.IData;
import com.wm.data.IDataFactory;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import javax.resource.ResourceException;
import javax.resource.spi.ConnectionEvent;
import javax.resource.spi.ConnectionEventListener;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionFactory;
import javax.security.auth.Subject;

/**
 * A JCA connection pool over one ManagedConnectionFactory.
 * <p>
 * allocateConnection reuses a free managed connection that the factory matches
 * (matchManagedConnections), else creates poolIncrementSize new ones while the pool is under
 * maximumPoolSize, else waits up to blockingTimeout ms for one to come back and then fails with a
 * ResourceException. The pool listens to each managed connection it hands out: CONNECTION_CLOSED
 * cleans it up and puts it back (or destroys it when the pool is not poolable, is shutting down or
 * was reconfigured), CONNECTION_ERROR_OCCURRED destroys it (unless a WmConnectionEvent says the
 * error is not fatal). Free connections idle for more than expireTimeout ms are destroyed, down to
 * minimumPoolSize.
 * <p>
 * States (getState): 1 enabled, 2 shutting down (waiting for busy connections), 3 disabled.
 * queryConnectionState adds 0 (never configured or being configured) and 4 (enabled, but the last
 * attempt to create a connection failed).
 */
public class WmConnectionManager implements ConnectionManager
{
	static final int STARTING = 0;
	static final int ENABLED = 1;
	static final int SHUTTING_DOWN = 2;
	static final int DISABLED = 3;

	private static final ScheduledExecutorService EXPIRY =
		Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "JCA connection pool expiry");
				t.setDaemon(true);
				return t;
			}
		});

	/** One managed connection of the pool. */
	static final class Pooled
	{
		final ManagedConnection mc;
		final int generation;
		/** A connection handle is out. */
		boolean inUse;
		/** The transaction the connection is enlisted in, until that transaction ends. */
		Object transaction;
		long lastUsed;

		Pooled(ManagedConnection mc, int generation)
		{
			this.mc = mc;
			this.generation = generation;
			this.lastUsed = System.currentTimeMillis();
		}
	}

	final transient Object lock = new Object();
	private transient final Map<ManagedConnection, Pooled> all = new IdentityHashMap<ManagedConnection, Pooled>();
	/** Free connections, the most recently used first. */
	private transient final LinkedList<Pooled> free = new LinkedList<Pooled>();
	private transient final ConnectionEventListener listener = new Listener();
	private transient ScheduledFuture<?> expiryTask;

	private ConnectionManagerProperties config;
	private ManagedConnectionFactory factory;
	private Subject subject;
	private ConnectionRequestInfo requestInfo;
	private int state = STARTING;
	private int generation;
	/** Connections being created: they count towards the maximum. */
	private int pending;
	private boolean connectFailed;
	private long lastErrorTime;
	private long hits;
	private long misses;
	private long blockingTimeouts;

	/**
	 * A new, unconfigured pool: a WmXAConnectionManager when the adapter supports transactions.
	 */
	public static WmConnectionManager getInstance(boolean useTransactions)
	{
		return useTransactions ? new WmXAConnectionManager() : new WmConnectionManager();
	}

	/**
	 * (Re)starts the pool with these settings: the connections of an earlier configuration are
	 * destroyed (busy ones when they come back), then minimumPoolSize connections are created.
	 * A failure to connect does not fail the configuration: the pool is enabled and reports the
	 * error through queryConnectionState (4) and getLastErrorTime.
	 */
	public void setConfiguration(ConnectionManagerProperties properties, ManagedConnectionFactory mcf,
		Subject subject, ConnectionRequestInfo cxRequestInfo) throws ResourceException
	{
		if (properties == null || mcf == null) {
			throw new ResourceException("A connection pool needs its properties and a managed connection factory");
		}
		List<Pooled> old;
		synchronized (lock) {
			old = new ArrayList<Pooled>(free);
			free.clear();
			for (Pooled p : old) {
				all.remove(p.mc);
			}
			cancelExpiry();
			config = properties;
			factory = mcf;
			this.subject = subject;
			requestInfo = cxRequestInfo;
			generation++;
			state = STARTING;
			connectFailed = false;
			hits = 0;
			misses = 0;
			blockingTimeouts = 0;
			lock.notifyAll();
		}
		destroyAll(old);

		int minimum = properties.getMinimumPoolSize();
		for (int i = 0; i < minimum; i++) {
			ManagedConnection mc;
			try {
				mc = create(cxRequestInfo);
			} catch (ResourceException e) {
				break;
			}
			synchronized (lock) {
				Pooled p = new Pooled(mc, generation);
				all.put(mc, p);
				free.addLast(p);
			}
		}

		synchronized (lock) {
			state = ENABLED;
			long expire = properties.getExpireTimeout();
			if (properties.isPoolable() && expire > 0) {
				long period = Math.max(100, Math.min(expire, 10000));
				expiryTask = EXPIRY.scheduleWithFixedDelay(new Runnable() {
					public void run() {
						expire();
					}
				}, period, period, TimeUnit.MILLISECONDS);
			}
			lock.notifyAll();
		}
	}

	public ConnectionManagerProperties getConfiguration()
	{
		synchronized (lock) {
			return config;
		}
	}

	/**
	 * Hands out a connection handle of a pooled managed connection (JCA ConnectionManager).
	 */
	public Object allocateConnection(ManagedConnectionFactory mcf, ConnectionRequestInfo cxRequestInfo)
		throws ResourceException
	{
		Pooled p = reserve(cxRequestInfo);
		try {
			p.mc.addConnectionEventListener(listener);
			Object handle = p.mc.getConnection(subject, cxRequestInfo != null ? cxRequestInfo : requestInfo);
			enlist(p);
			return handle;
		} catch (ResourceException e) {
			discard(p);
			throw e;
		} catch (RuntimeException e) {
			discard(p);
			throw e;
		}
	}

	private Pooled reserve(ConnectionRequestInfo cxRequestInfo) throws ResourceException
	{
		ConnectionRequestInfo info = cxRequestInfo != null ? cxRequestInfo : requestInfo;
		List<Pooled> victims = new ArrayList<Pooled>();
		int toCreate = 0;
		int myGeneration;
		try {
			synchronized (lock) {
				long waitUntil = 0;
				while (true) {
					if (state != ENABLED) {
						throw new ResourceException("The connection pool of " + name() + " is not enabled");
					}
					boolean poolable = config.isPoolable();
					if (poolable) {
						Pooled p = match(info);
						if (p != null) {
							free.remove(p);
							p.inUse = true;
							hits++;
							return p;
						}
					}
					int total = all.size() + pending;
					int maximum = config.getMaximumPoolSize();
					if (!poolable || total < maximum) {
						toCreate = poolable ? Math.min(config.getPoolIncrementSize(), maximum - total) : 1;
						pending += toCreate;
						misses++;
						myGeneration = generation;
						break;
					}
					if (!free.isEmpty()) {
						// the pool is full of connections that do not match: make room
						Pooled p = free.removeLast();
						all.remove(p.mc);
						victims.add(p);
						continue;
					}
					long now = System.currentTimeMillis();
					if (waitUntil == 0) {
						waitUntil = now + config.getBlockingTimeout();
					}
					long left = waitUntil - now;
					if (left <= 0) {
						blockingTimeouts++;
						throw new ResourceException("No connection of " + name()
							+ " became free within the blocking timeout of " + config.getBlockingTimeout()
							+ " ms (maximum pool size " + maximum + ")");
					}
					try {
						lock.wait(left);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
						throw new ResourceException("Interrupted while waiting for a connection of " + name());
					}
				}
			}
		} finally {
			destroyAll(victims);
		}

		ManagedConnection first;
		try {
			first = create(info);
		} catch (ResourceException e) {
			synchronized (lock) {
				pending -= toCreate;
				lock.notifyAll();
			}
			throw e;
		}
		Pooled result = new Pooled(first, myGeneration);
		result.inUse = true;
		List<Pooled> late = new ArrayList<Pooled>();
		synchronized (lock) {
			pending--;
			all.put(first, result);
		}
		for (int i = 1; i < toCreate; i++) {
			ManagedConnection mc = null;
			try {
				mc = create(info);
			} catch (ResourceException e) {
				// the caller has its connection; the others are created when needed
			}
			synchronized (lock) {
				pending--;
				if (mc != null) {
					Pooled p = new Pooled(mc, myGeneration);
					if (state == ENABLED && myGeneration == generation) {
						all.put(mc, p);
						free.addFirst(p);
					} else {
						late.add(p);
					}
				}
				lock.notifyAll();
			}
		}
		destroyAll(late);
		return result;
	}

	/** A free connection that the factory matches to the request, or null. Called holding the lock. */
	private Pooled match(ConnectionRequestInfo info)
	{
		if (free.isEmpty()) {
			return null;
		}
		Set<ManagedConnection> candidates = new LinkedHashSet<ManagedConnection>();
		for (Pooled p : free) {
			candidates.add(p.mc);
		}
		ManagedConnection mc;
		try {
			mc = factory.matchManagedConnections(candidates, subject, info);
		} catch (ResourceException e) {
			return null;
		}
		Pooled p = mc == null ? null : all.get(mc);
		return p != null && free.contains(p) ? p : null;
	}

	private ManagedConnection create(ConnectionRequestInfo info) throws ResourceException
	{
		try {
			ManagedConnection mc = factory.createManagedConnection(subject, info);
			if (mc == null) {
				throw new ResourceException("The managed connection factory of " + name()
					+ " returned no connection");
			}
			synchronized (lock) {
				connectFailed = false;
			}
			return mc;
		} catch (ResourceException e) {
			connectionFailed();
			throw e;
		} catch (RuntimeException e) {
			connectionFailed();
			ResourceException re = new ResourceException("Could not create a connection of " + name() + ": " + e);
			re.initCause(e);
			throw re;
		}
	}

	private void connectionFailed()
	{
		synchronized (lock) {
			connectFailed = true;
			lastErrorTime = System.currentTimeMillis();
		}
	}

	/** The handle was closed: the connection goes back to the pool unless a transaction holds it. */
	void handleClosed(ManagedConnection mc)
	{
		Pooled p;
		synchronized (lock) {
			p = all.get(mc);
			if (p == null || !p.inUse) {
				return;
			}
			p.inUse = false;
			if (p.transaction != null) {
				return;
			}
		}
		giveBack(p);
	}

	/** The transaction of this connection ended: it goes back to the pool if its handle was closed. */
	void transactionEnded(Pooled p, Object transaction)
	{
		synchronized (lock) {
			if (all.get(p.mc) != p || p.transaction != transaction) {
				return;
			}
			p.transaction = null;
			if (p.inUse) {
				if (!config.getPoolOnCommit()) {
					return;
				}
				p.inUse = false;
			}
		}
		giveBack(p);
	}

	private void giveBack(Pooled p)
	{
		boolean destroy = false;
		try {
			p.mc.cleanup();
		} catch (Throwable t) {
			destroy = true;
		}
		synchronized (lock) {
			if (all.get(p.mc) != p) {
				return;
			}
			if (destroy || !config.isPoolable() || state != ENABLED || p.generation != generation) {
				all.remove(p.mc);
				destroy = true;
				shutdownProgress();
			} else {
				p.lastUsed = System.currentTimeMillis();
				free.addFirst(p);
			}
			lock.notifyAll();
		}
		if (destroy) {
			destroyQuietly(p.mc);
		}
	}

	/** An error made the connection unusable: it leaves the pool. */
	void connectionError(ConnectionEvent event)
	{
		if (event instanceof WmConnectionEvent && !((WmConnectionEvent) event).isFatal()) {
			synchronized (lock) {
				lastErrorTime = System.currentTimeMillis();
			}
			return;
		}
		ManagedConnection mc = (ManagedConnection) event.getSource();
		Pooled p;
		synchronized (lock) {
			lastErrorTime = System.currentTimeMillis();
			p = all.remove(mc);
			if (p == null) {
				return;
			}
			free.remove(p);
			shutdownProgress();
			lock.notifyAll();
		}
		abandon(p);
		destroyQuietly(mc);
	}

	/** A connection that was handed out could not be used: it leaves the pool. */
	private void discard(Pooled p)
	{
		synchronized (lock) {
			if (all.remove(p.mc) == null) {
				return;
			}
			shutdownProgress();
			lock.notifyAll();
		}
		abandon(p);
		destroyQuietly(p.mc);
	}

	/**
	 * Stops the pool. Immediately: every connection is destroyed, busy ones too. Gracefully: free
	 * connections are destroyed now and busy ones when they come back; the pool is shutting down
	 * until then.
	 */
	public void shutdown(boolean immediate)
	{
		List<Pooled> dead;
		synchronized (lock) {
			cancelExpiry();
			dead = new ArrayList<Pooled>(free);
			free.clear();
			for (Pooled p : dead) {
				all.remove(p.mc);
			}
			if (immediate) {
				dead.addAll(all.values());
				all.clear();
				state = DISABLED;
			} else if (state != DISABLED) {
				state = SHUTTING_DOWN;
				shutdownProgress();
			}
			lock.notifyAll();
		}
		for (Pooled p : dead) {
			abandon(p);
		}
		destroyAll(dead);
	}

	/** Called holding the lock. */
	private void shutdownProgress()
	{
		if (state == SHUTTING_DOWN && all.isEmpty() && pending == 0) {
			state = DISABLED;
		}
	}

	private void expire()
	{
		List<Pooled> dead = new ArrayList<Pooled>();
		synchronized (lock) {
			if (state != ENABLED) {
				return;
			}
			long limit = System.currentTimeMillis() - config.getExpireTimeout();
			int minimum = config.getMinimumPoolSize();
			Iterator<Pooled> i = free.descendingIterator();
			while (i.hasNext() && all.size() > minimum) {
				Pooled p = i.next();
				if (p.lastUsed > limit) {
					break;
				}
				i.remove();
				all.remove(p.mc);
				dead.add(p);
			}
		}
		destroyAll(dead);
	}

	private void cancelExpiry()
	{
		if (expiryTask != null) {
			expiryTask.cancel(false);
			expiryTask = null;
		}
	}

	private void destroyAll(List<Pooled> list)
	{
		for (Pooled p : list) {
			destroyQuietly(p.mc);
		}
	}

	private void destroyQuietly(ManagedConnection mc)
	{
		try {
			mc.removeConnectionEventListener(listener);
			mc.destroy();
		} catch (Throwable t) {
			// the connection is gone either way
		}
	}

	/** Hook: enlist a connection just handed out in the caller's transaction. */
	void enlist(Pooled p) throws ResourceException
	{
	}

	/** Hook: a connection leaves the pool while it may be enlisted in a transaction. */
	void abandon(Pooled p)
	{
	}

	/** Called by the transactional pool once the connection is enlisted. */
	boolean setTransaction(Pooled p, Object transaction)
	{
		synchronized (lock) {
			if (all.get(p.mc) != p) {
				return false;
			}
			p.transaction = transaction;
			return true;
		}
	}

	ManagedConnectionFactory getFactory()
	{
		synchronized (lock) {
			return factory;
		}
	}

	String name()
	{
		ManagedConnectionFactory f = factory;
		if (f instanceof LogDescriptor) {
			String n = ((LogDescriptor) f).getLoggableName();
			if (n != null) {
				return n;
			}
		}
		return f == null ? "<unconfigured>" : f.getClass().getName();
	}

	/** 1 enabled, 2 shutting down, 3 disabled (also before the first configuration ends). */
	public int getState()
	{
		synchronized (lock) {
			return state == STARTING ? DISABLED : state;
		}
	}

	/** 0 starting, 1 enabled, 2 shutting down, 3 disabled, 4 enabled but the last connect failed. */
	public int queryConnectionState()
	{
		synchronized (lock) {
			if (state == ENABLED && connectFailed) {
				return 4;
			}
			return state;
		}
	}

	public long getLastErrorTime()
	{
		synchronized (lock) {
			return lastErrorTime;
		}
	}

	public long getHits()
	{
		synchronized (lock) {
			return hits;
		}
	}

	public long getMisses()
	{
		synchronized (lock) {
			return misses;
		}
	}

	/** Connections with a handle out or held by an unfinished transaction. */
	public int getBusyConnections()
	{
		synchronized (lock) {
			return all.size() - free.size();
		}
	}

	public int getFreeConnections()
	{
		synchronized (lock) {
			return free.size();
		}
	}

	public int getTotalConnections()
	{
		synchronized (lock) {
			return all.size();
		}
	}

	/** {"PoolStatistics": IData, "PoolProperties": IData}, values as Strings. */
	public IData getAllStatistics()
	{
		synchronized (lock) {
			IData statistics = IDataFactory.create(new Object[][] {
				{"PoolName", name()},
				{"PoolState", String.valueOf(queryConnectionState())},
				{"TotalConnections", String.valueOf(all.size())},
				{"BusyConnections", String.valueOf(all.size() - free.size())},
				{"FreeConnections", String.valueOf(free.size())},
				{"Hits", String.valueOf(hits)},
				{"Misses", String.valueOf(misses)},
				{"BlockingTimeouts", String.valueOf(blockingTimeouts)},
				{"LastErrorTime", String.valueOf(lastErrorTime)}});
			IData properties = config == null ? IDataFactory.create() : config.getAsData();
			return IDataFactory.create(new Object[][] {
				{"PoolStatistics", statistics},
				{"PoolProperties", properties}});
		}
	}

	private class Listener implements ConnectionEventListener
	{
		public void connectionClosed(ConnectionEvent event)
		{
			handleClosed((ManagedConnection) event.getSource());
		}

		public void connectionErrorOccurred(ConnectionEvent event)
		{
			connectionError(event);
		}

		public void localTransactionStarted(ConnectionEvent event)
		{
		}

		public void localTransactionCommitted(ConnectionEvent event)
		{
		}

		public void localTransactionRolledback(ConnectionEvent event)
		{
		}
	}
}
