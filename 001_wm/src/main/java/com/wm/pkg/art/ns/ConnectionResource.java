package com.wm.pkg.art.ns;

import com.wm.adk.cci.connection.WmConnection;
import com.wm.adk.connection.ConnectionEventManager;
import com.wm.adk.connection.WmConnectionSpec;
import com.wm.adk.connection.WmManagedConnection;
import com.wm.adk.connection.WmManagedConnectionFactory;
import com.wm.adk.error.AdapterConnectionException;
import com.wm.app.b2b.server.ISRuntimeException;
import com.wm.data.IData;
import com.wm.pkg.art.AdapterRuntimeGlobals;
import com.wm.pkg.art.error.DetailedException;
import com.wm.pkg.art.error.DetailedSystemException;
import com.wm.pkg.art.j2eecaBridge.ConnectionManagerPropertiesBridge;

import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.ConnectionFactory;
import javax.resource.cci.ConnectionSpec;
import javax.resource.cci.ResourceAdapterMetaData;
import javax.resource.spi.ConnectionEvent;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ManagedConnectionFactory;

/**
 * The runtime side of one connection node: its JCA objects (the CCI connection
 * factory, the managed connection factory and the connection manager that pools the
 * connections), its lifecycle state, the connections made through it and the checks
 * that a service, listener or notification may use it.
 * <p>
 * Callers synchronize on the instance around state changes (enable, disable, shutdown).
 */
public class ConnectionResource
{
	/** The node this resource belongs to. */
	private final ConnectionDataNode _node;

	/** One of the {@link ConnectionResourceState} values. */
	private volatile int _state = ConnectionResourceState.DISABLED;

	private volatile ConnectionFactory _connectionFactory = null;

	private volatile ManagedConnectionFactory _managedConnectionFactory = null;

	private volatile ConnectionManager _connectionManager = null;

	/** The service templates the managed connection factory supports, once read. */
	private volatile String[] _interactionSpecsSupported = null;

	/**
	 * @param node the connection node this resource belongs to
	 */
	public ConnectionResource(ConnectionDataNode node)
	{
		_node = node;
	}

	// ------------------------------------------------------------------ state

	/**
	 * @param state 0 disabled, 1 shut down, 2 enabled, 3 starting
	 */
	public synchronized void setState(int state)
	{
		_state = state;
	}

	/**
	 * Returns the state, waiting for a state change in progress (held under the
	 * resource's lock) to finish.
	 *
	 * @return 0 disabled, 1 shut down, 2 enabled, 3 starting
	 */
	public synchronized int getState()
	{
		return _state;
	}

	/**
	 * Returns the state without waiting for a state change in progress.
	 *
	 * @return 0 disabled, 1 shut down, 2 enabled, 3 starting
	 */
	public int getUnsynchronizedState()
	{
		return _state;
	}

	/**
	 * @return true if the connection is enabled (its pool runs)
	 */
	public boolean isEnabledState()
	{
		return _state == ConnectionResourceState.ENABLED;
	}

	/**
	 * @return true if the connection is disabled (it has no running pool)
	 */
	public boolean isDisabledState()
	{
		return _state == ConnectionResourceState.DISABLED;
	}

	/**
	 * @param state a state number; -1 and unknown numbers give "unknown"
	 * @return the name of the state
	 * @see ConnectionResourceState#getStateString(int)
	 */
	public static String getStateString(int state)
	{
		return ConnectionResourceState.getStateString(state);
	}

	// ------------------------------------------------------------- JCA wiring

	/**
	 * Sets the JCA objects of a started connection.
	 *
	 * @param connectionFactory the CCI connection factory
	 * @param managedConnectionFactory the managed connection factory
	 * @param connectionManager the connection manager (pool)
	 */
	public synchronized void setResource(ConnectionFactory connectionFactory,
			ManagedConnectionFactory managedConnectionFactory,
			ConnectionManager connectionManager)
	{
		_connectionFactory = connectionFactory;
		setManagedConnectionFactory(managedConnectionFactory);
		_connectionManager = connectionManager;
	}

	/**
	 * @param managedConnectionFactory the configured managed connection factory of the node
	 */
	public synchronized void setManagedConnectionFactory(ManagedConnectionFactory managedConnectionFactory)
	{
		if (managedConnectionFactory != _managedConnectionFactory)
		{
			_interactionSpecsSupported = null;
		}
		_managedConnectionFactory = managedConnectionFactory;
	}

	/**
	 * Forgets the JCA objects.
	 */
	public synchronized void clearResource()
	{
		_connectionFactory = null;
		_managedConnectionFactory = null;
		_connectionManager = null;
		_interactionSpecsSupported = null;
	}

	public ConnectionFactory getConnectionFactory()
	{
		return _connectionFactory;
	}

	public ManagedConnectionFactory getManagedConnectionFactory()
	{
		return _managedConnectionFactory;
	}

	public ConnectionManager getConnectionManager()
	{
		return _connectionManager;
	}

	// -------------------------------------------------------------------- use

	/**
	 * @return the connection alias (the node's namespace name)
	 */
	public String getConnectionName()
	{
		return _node.getNSName().toString();
	}

	/**
	 * @return the adapter type of the connection node
	 */
	public String getAdapterTypeName()
	{
		return _node.getAdapterTypeName();
	}

	/**
	 * Gets a connection with the default settings of the connection node.
	 *
	 * @return a connection handle
	 * @throws DetailedException if the connection is not enabled or no connection can be had
	 * @see #createConnection(ConnectionSpec)
	 */
	public Connection createConnection()
		throws DetailedException
	{
		return createConnection(null);
	}

	/**
	 * Gets a connection from the pool through the CCI connection factory.
	 *
	 * @param spec the connection spec, or null for the node's default settings
	 * @return a connection handle
	 * @throws DetailedException if the connection is not enabled or the pool cannot give a connection
	 * @throws DetailedSystemException if the connection to the external system failed
	 *         (an AdapterConnectionException or a runtime error of the host)
	 */
	public Connection createConnection(ConnectionSpec spec)
		throws DetailedException
	{
		String name = getConnectionName();
		ConnectionFactory factory = _connectionFactory;
		if (!isEnabledState() || factory == null)
		{
			throw error(118, 5038, new String[] { name }, name, null);
		}
		try
		{
			if (spec == null)
				return factory.getConnection();
			else
				return factory.getConnection(spec);
		}
		catch (AdapterConnectionException ace)
		{
			DetailedSystemException dse = new DetailedSystemException(118, 5039, new String[] { name },
					AdapterRuntimeGlobals.ERROR_RESOURCE_BUNDLE, ace);
			dse.setNodeName(name);
			throw dse;
		}
		catch (ISRuntimeException ire)
		{
			DetailedSystemException dse = new DetailedSystemException(118, 5039, new String[] { name },
					AdapterRuntimeGlobals.ERROR_RESOURCE_BUNDLE, ire);
			dse.setNodeName(name);
			throw dse;
		}
		catch (ResourceException re)
		{
			throw error(118, 5039, new String[] { name }, name, re);
		}
	}

	/**
	 * Returns the class names of the adapter service templates the connection's
	 * managed connection factory supports (from its resource adapter metadata).
	 *
	 * @return the template class names, or null if the factory declares none or is not set
	 * @throws DetailedException if the metadata cannot be read
	 */
	public String[] getInteractionSpecsSupported()
		throws DetailedException
	{
		String[] specs = _interactionSpecsSupported;
		if (specs != null)
		{
			return specs;
		}
		ManagedConnectionFactory mcf = _managedConnectionFactory;
		ConnectionFactory factory = _connectionFactory;
		ResourceAdapterMetaData metaData = null;
		try
		{
			if (mcf instanceof WmManagedConnectionFactory)
				metaData = ((WmManagedConnectionFactory) mcf).getAdapterMetaData();
			else if (factory != null)
				metaData = factory.getMetaData();
		}
		catch (ResourceException re)
		{
			String name = getConnectionName();
			throw error(118, 5040, new String[] { name }, name, re);
		}
		if (metaData != null)
		{
			specs = metaData.getInteractionSpecsSupported();
		}
		if (specs != null && mcf == _managedConnectionFactory)
		{
			_interactionSpecsSupported = specs;
		}
		return specs;
	}

	// ------------------------------------------------------------- validation

	/**
	 * Checks that an adapter service may run on this connection: same adapter type,
	 * connection enabled, template supported.
	 *
	 * @param adapterTypeName the adapter type of the service
	 * @param templateName the service template (InteractionSpec class name)
	 * @param serviceNodeName the service node
	 * @throws DetailedException 117.4003 wrong adapter type, 117.4004 not enabled,
	 *         117.4016 template not supported
	 */
	public void validForAdapterService(String adapterTypeName, String templateName, String serviceNodeName)
		throws DetailedException
	{
		checkAdapterType(adapterTypeName, 117, 4003, serviceNodeName);
		if (!isEnabledState())
		{
			throw error(117, 4004, new String[] { getConnectionName(), serviceNodeName }, serviceNodeName, null);
		}
		checkTemplate(templateName, serviceNodeName);
	}

	/**
	 * Checks, when a service is designed, that this connection supports the service template.
	 * The connection need not be enabled.
	 *
	 * @param nodeName the service node
	 * @param templateName the service template (InteractionSpec class name)
	 * @throws DetailedException 118.5069 adapter type not loaded, 117.4016 template not supported
	 */
	public void validForAdapterServiceDesignTime(String nodeName, String templateName)
		throws DetailedException
	{
		checkTemplate(templateName, nodeName);
	}

	/**
	 * Checks that a listener may use this connection (same adapter type).
	 *
	 * @param listenerNodeName the listener node
	 * @param adapterTypeName the adapter type of the listener
	 * @throws DetailedException 115.3200 wrong adapter type
	 */
	public void validForListener(String listenerNodeName, String adapterTypeName)
		throws DetailedException
	{
		checkAdapterType(adapterTypeName, 115, 3200, listenerNodeName);
	}

	/**
	 * Checks that a polling notification may use this connection (same adapter type).
	 *
	 * @param nodeName the notification node
	 * @param adapterTypeName the adapter type of the notification
	 * @throws DetailedException 116.3140 wrong adapter type
	 */
	public void validForPollingNotification(String nodeName, String adapterTypeName)
		throws DetailedException
	{
		checkAdapterType(adapterTypeName, 116, 3140, nodeName);
	}

	private void checkAdapterType(String adapterTypeName, int major, int minor, String userNodeName)
		throws DetailedException
	{
		String own = getAdapterTypeName();
		if (adapterTypeName != null && !adapterTypeName.equals(own))
		{
			throw error(major, minor,
					new String[] { getConnectionName(), nvl(own), nvl(userNodeName), nvl(adapterTypeName) },
					userNodeName, null);
		}
	}

	private void checkTemplate(String templateName, String userNodeName)
		throws DetailedException
	{
		String name = getConnectionName();
		if (_managedConnectionFactory == null)
		{
			throw error(118, 5069, new String[] { name, nvl(getAdapterTypeName()) }, userNodeName, null);
		}
		String[] specs = getInteractionSpecsSupported();
		if (templateName != null && specs != null)
		{
			for (int i = 0; i < specs.length; i++)
			{
				if (templateName.equals(specs[i]))
				{
					return;
				}
			}
		}
		throw error(117, 4016, new String[] { nvl(templateName), name, nvl(userNodeName) }, userNodeName, null);
	}

	// ----------------------------------------------------------------- errors

	/**
	 * Handles a connection error that an adapter reported while a service used a connection:
	 * the connection handle is marked invalid (so the thread's connection cache does not hand
	 * it out again) and a connection error event is fired on its managed connection, so that
	 * the pool destroys it when the error is fatal.
	 *
	 * @param ace the adapter's connection error
	 * @param conn the connection in use, or null if none was obtained
	 * @param spec the connection spec of the service, or null
	 * @throws DetailedException 118.5045 if the connection could not be invalidated
	 */
	public void handleAdapterConnectionException(AdapterConnectionException ace, Connection conn,
			WmConnectionSpec spec)
		throws DetailedException
	{
		invalidate(conn, ace, ace.isFatal());
	}

	/**
	 * Handles a system error raised while a service got or used a connection.
	 *
	 * @param dse the error
	 * @param fatal true if the connection may not be used again
	 * @param conn the connection in use, or null if none was obtained
	 * @param spec the connection spec of the service, or null
	 * @throws DetailedException 118.5045 if the connection could not be invalidated
	 * @see #handleAdapterConnectionException(AdapterConnectionException, Connection, WmConnectionSpec)
	 */
	public void handleAdapterConnectionException(DetailedSystemException dse, boolean fatal,
			Connection conn, WmConnectionSpec spec)
		throws DetailedException
	{
		invalidate(conn, dse, fatal);
	}

	private void invalidate(Connection conn, Exception cause, boolean fatal)
		throws DetailedException
	{
		if (!(conn instanceof WmConnection))
		{
			return;
		}
		WmConnection handle = (WmConnection) conn;
		if (fatal)
		{
			handle.setInvalidate();
		}
		WmManagedConnection mc = handle.getManagedConnection();
		if (mc == null || handle.isClosed())
		{
			return;
		}
		try
		{
			fireConnectionError(mc, handle, cause, fatal);
		}
		catch (Throwable t)
		{
			String name = getConnectionName();
			throw error(118, 5045, new String[] { name }, name, t);
		}
	}

	/**
	 * Signals a connection error on the managed connection; unless it is not fatal,
	 * the pool destroys the connection.
	 */
	public static void fireConnectionError(WmManagedConnection mc, WmConnection handle,
			Throwable cause, boolean fatal)
	{
		Exception ex = (cause instanceof Exception) ? (Exception) cause : new Exception(cause);
		mc.fireConnectionEvent(ConnectionEventManager.createEvent(mc,
				ConnectionEvent.CONNECTION_ERROR_OCCURRED, ex, handle, fatal));
	}

	// -------------------------------------------------------------- pool info

	/**
	 * @return the pool state: "PoolState" (int, as {@link #getState()}), "hasError" (Boolean),
	 *         "lastErrorTime" (Long); null if the connection has no pool
	 */
	public IData queryConnectionState()
	{
		ConnectionManager cm = _connectionManager;
		return (cm == null) ? null : bridge().queryConnectionState(cm);
	}

	/**
	 * @return the pool statistics (TotalConnections, TotalBusyConnections, TotalFreeConnections,
	 *         TotalHits, TotalMisses, DetailedPoolStatistics, PoolProperties)
	 * @throws DetailedException 118.5038 if the connection has no pool
	 */
	public IData getStatistics()
		throws DetailedException
	{
		ConnectionManager cm = _connectionManager;
		if (cm == null)
		{
			String name = getConnectionName();
			throw error(118, 5038, new String[] { name }, name, null);
		}
		return bridge().getStatistics(cm);
	}

	/**
	 * @return the number of connections in the pool, 0 if there is no pool
	 */
	public int getTotalConnections()
	{
		ConnectionManager cm = _connectionManager;
		return (cm == null) ? 0 : bridge().getTotalConnections(cm);
	}

	/**
	 * @return the number of connections in use, 0 if there is no pool
	 */
	public int getBusyConnections()
	{
		ConnectionManager cm = _connectionManager;
		return (cm == null) ? 0 : bridge().getBusyConnections(cm);
	}

	/**
	 * @return the number of free connections, 0 if there is no pool
	 */
	public int getFreeConnections()
	{
		ConnectionManager cm = _connectionManager;
		return (cm == null) ? 0 : bridge().getFreeConnections(cm);
	}

	/**
	 * @return the number of requests served by a pooled connection, 0 if there is no pool
	 */
	public long getHits()
	{
		ConnectionManager cm = _connectionManager;
		return (cm == null) ? 0 : bridge().getHits(cm);
	}

	/**
	 * @return the number of requests that needed a new connection, 0 if there is no pool
	 */
	public long getMisses()
	{
		ConnectionManager cm = _connectionManager;
		return (cm == null) ? 0 : bridge().getMisses(cm);
	}

	// ---------------------------------------------------------------- helpers

	private static ConnectionManagerPropertiesBridge bridge()
	{
		return AdapterRuntimeGlobals.getConnectionManagerPropertiesBridge();
	}

	private static DetailedException error(int major, int minor, String[] args, String nodeName, Throwable cause)
	{
		DetailedException de = new DetailedException(major, minor, args,
				AdapterRuntimeGlobals.ERROR_RESOURCE_BUNDLE, null, cause);
		de.setNodeName(nodeName);
		return de;
	}

	private static String nvl(String s)
	{
		return (s == null) ? "<???>" : s;
	}
}
