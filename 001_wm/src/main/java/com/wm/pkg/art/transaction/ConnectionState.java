package com.wm.pkg.art.transaction;

import com.wm.adk.cci.connection.WmConnection;
import com.wm.adk.connection.WmManagedConnectionFactory;
import com.wm.app.b2b.server.ISRuntimeException;
import com.wm.app.b2b.server.jca.transactions.TransactionImpl;
import com.wm.app.b2b.server.jca.transactions.WmTransactionManager;
import com.wm.data.IDataFactory;
import com.wm.pkg.art.AdapterRuntimeGlobals;
import com.wm.pkg.art.cluster.CoordinationLog;
import com.wm.pkg.art.error.DetailedException;
import com.wm.pkg.art.error.DetailedServiceException;
import com.wm.pkg.art.error.DetailedSystemException;
import com.wm.pkg.art.error.MultiReasonException;
import com.wm.pkg.art.ns.ConnectionResource;
import com.wm.util.ServerException;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.resource.cci.Connection;
import javax.resource.cci.ConnectionSpec;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnectionFactory;
import javax.transaction.Status;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;
import javax.transaction.xa.XAResource;

/**
 * A ConnectionState represents a transaction. It encapsulates a collection
 * of connections that are assigned to a transaction. 
 * A ConnectionState may represent an implicit transaction originated
 * as automatic caching of a connection obtained on return from a service.
 * In case of a explicit transaction, it may have a name. If there is a 
 * parent connection state, the name of this connection state should be unique
 * within the list of all parent connection states, including the parent's name.
 */
public class ConnectionState
{
	private ConnectionStateMap _map;

	// parent transaction
	ConnectionState parent = null;

	// name of this transaction
	String name = null;
	
	static int count  = 0;
	
	private static final TransactionManager transactionManager =
		AdapterRuntimeGlobals.getTransactionManager();

	public static void debuglog(String s){		
		CoordinationLog.logForARTTransaction(s);
	}

	/**
	 * Constructs a ConnectionState object with a given name. If the
	 * name is null, a default name is assigned.
	 * @param name name of this ConnectionState
	 * @see #getName 
	 */
	ConnectionState(String name)
	{
		_map = new ConnectionStateMap();
		if (name == null)
		{
			synchronized (ConnectionState.class) {
				this.count++;
				this.name = Integer.toString(this.count);
			}
		}
		else
		{
			this.name = name;
		}
	}

	/**
	 * Returns the name of this connection state.
	 */
	public String getName()
	{
		return name;
	}
	/**
	* Invalidates a Connection for the ConnectionSpec passed in
	*/
	public synchronized void invalidateConnection(ConnectionResource rc, 
		ConnectionSpec spec){
		ConnectionRequestInfo cxInfo = null;
		ManagedConnectionFactory mcf = rc.getManagedConnectionFactory();
		if (mcf != null && 
			mcf instanceof WmManagedConnectionFactory && spec != null)
		{
			
			cxInfo = ((WmManagedConnectionFactory)mcf).
				getConnectionRequestInfo(spec);
		}
		_map.invalidateConnection(rc, cxInfo);
	}
	/** 
	 * Returns a connection for the given resource from the ConnectionState.
	 * If the Connection is already present, it will be retured. Else, a new connection
	 * will be created by calling createConnection of the Connection Resource.
	 * It throws an exception if the connection is cached in any of the parent states.
	 */
	public synchronized Connection getConnection(ConnectionResource rc, 
		ConnectionSpec spec)  throws DetailedException, DetailedSystemException
	{
		ConnectionRequestInfo cxInfo = null;
		ManagedConnectionFactory mcf = rc.getManagedConnectionFactory();
		if ( mcf instanceof WmManagedConnectionFactory && spec != null)
		{
			
			cxInfo = ((WmManagedConnectionFactory)mcf).
				getConnectionRequestInfo(spec);
		}		
		Connection con = _map.get(rc, cxInfo);
		if (con == null)
		{
			// currently no connection in this transaction
			// check if there is one in a parent
			ConnectionState state = findConnectionInParent(rc, cxInfo);
			if (state != null)
			{
				// there is one in the parent
				// we should have retrived one from the cache
				// so throw an exception			
				
				String connName = rc.getConnectionName();
				String[] args = new String[] { 
					connName == null? "<???>": connName};
				throw new DetailedException(117, 4011, args, 
									"com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",
									IDataFactory.create(new Object[][] {
																							{"retryConnection", "false"}}), null);
			}
			try
			{
				// create a new connection 
				con = rc.createConnection(spec);
				_map.put(rc, cxInfo, con);
				debuglog(" Created Connection : " + con.hashCode() +
									", ConnState Hash code : " + ConnectionState.this.hashCode());
			}
			catch (DetailedSystemException e)
			{
				String[] args = new String[] { rc.getConnectionName() };
				throw new DetailedSystemException(117, 4012, args, 
								"com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",
								IDataFactory.create(new Object[][]{
						  {"retryConnection", "false"}}), e);
			}
			catch (Throwable e)
			{
				 String[] args = new String[] { rc.getConnectionName() };
				 throw new DetailedException(117, 4012, args, 
								"com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",
								IDataFactory.create(new Object[][]{
						  {"retryConnection", "false"}}),e);
			}
		}else{
			debuglog(" Retrieved Connection from Cache : " + con.hashCode() + ", ConnState Hash code : " + ConnectionState.this.hashCode());
		}
		return con;
	}
	ConnectionState findConnectionInParent(ConnectionResource resource,
													ConnectionRequestInfo cxInfo)
	{
		if (parent == null)
		{
			return null;
		}
		Connection tempConnection = parent._map.get(resource, cxInfo);
		if (tempConnection == null)
		{
			debuglog(" looking for Connection in Parent : " + parent.hashCode());
			return parent.findConnectionInParent(resource, cxInfo);
		}
		debuglog(" Found Connection in Parent : " + tempConnection.hashCode() +
								", Parent Hash code : " + parent.hashCode());
		return parent;
	}

	ConnectionState findConnectionStateByName(String stateName)
	{
		if (stateName.equals(name))
			return this;
		else if (parent == null)
			return null;
		else
			return parent.findConnectionStateByName(stateName);
	}

	/**
	 * Retrives the cached ConnectionState. If no ConnectionState is 
	 * found in the cache, a new one is created, cached and returned.
	 */
	public static ConnectionState getConnectionState() throws ServerException
	{
		return getConnectionState(true);
	}

	/**
	 * Retrives the cached ConnectionState. If no ConnectionState is 
	 * found in the cache, and the boolean parameter is true, 
	 * a new one is created, cached and returned.
	 * Otherwise null is returned. If a new ConnectionState is 
	 * created, it's name is automatically generasted.
	 */
	public static ConnectionState getConnectionState(boolean create) 
		throws ServerException
	{
		ConnectionState connectionState = 
			ConnectionStateCache.getCachedConnectionState();
		if (connectionState == null && create)
		{
			connectionState = new ConnectionState(null);
			try
			{
				pushConnectionState(connectionState);
			}
			catch (DetailedException detailedException)
			{
				throw DetailedServiceException.create(detailedException);
			}
		}
		return connectionState;
	}

	/**
	 * Returns true if there is already a ConnectionState initialized in 
	 * the global Cache, else returns false
	 */
	public static boolean isFirstTransactionStarted()
	{
		boolean isFirstTransactionStarted = false;
		ConnectionState connectionState = 
			ConnectionStateCache.getCachedConnectionState();
		if (connectionState == null)
		{
			isFirstTransactionStarted = false;
		}
		else
		{
			isFirstTransactionStarted = true;
		}
		return isFirstTransactionStarted;
	}
	/** 
	 * Caches a ConnectionState object. 
	 * If there is already a cached ConnectionState, the pushed state becomes current, 
	 * the previous 'current' connection state becomes the parent of 'this.
	 * 
	 * @throws DetailedException pushedConnectionState's parent is not null.
	 */
	public static void pushConnectionState(ConnectionState pushedConnectionState) throws DetailedException,ServerException 
	{
		if (pushedConnectionState.parent != null)
		{
			throw new DetailedException(117, 4013, null, 
							"com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",null,null);
		}
		ConnectionState currentConnectionState = 
			ConnectionStateCache.getCachedConnectionState();
		if (currentConnectionState != null)
		{
			if(currentConnectionState.findConnectionStateByName(pushedConnectionState.getName()) != null)
			{
				throw new DetailedException(117, 4014, new String[] { pushedConnectionState.getName() }, 
								"com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",  null, null);
			}
		}
		else
			ServiceListener.listen();
		pushedConnectionState.parent = currentConnectionState;
		ConnectionStateCache.cacheConnectionState(pushedConnectionState);
	}
	/**
	 * Removes the cached ConnectionState and returns it. The parent of the popped 
	 * ConnectionState becomes the current ConnectionState
	 * If there is no cached ConnectionState, returns null.
	 */
	public static ConnectionState popConnectionState()
	{
		ConnectionState connectionState = 
			ConnectionStateCache.getCachedConnectionState();
		if (connectionState != null)
		{
			ConnectionState parentConnectionState = connectionState.parent;
			ConnectionStateCache.cacheConnectionState(parentConnectionState);
		}
		return connectionState;
	}

	/**
	 * Closes all connections represented by this ConnectionState, thus
	 * committing the transaction, if the connections happen to be
	 * transactional.
	 * Parameter 'closeExternalResources' indicates if external resources
	 * enlisted with JTA transaction should also be delisted and closed.
	 * 
	 * If exception is caught while doing any of the operations,
	 * then those will be put to the list of exception that is thrown after the
	 * completion of all the operations.
	 */
	// This method needs to handle exceptions very carefully.
	// We should make sure that a closing a connection
	// must not prevent closing of other connections.
	void closeAllConnections(boolean closeExternalResources)
		throws DetailedException
	{
		Transaction thisTransaction = null;
		if (closeExternalResources)
		{
			try
			{
				thisTransaction = transactionManager.getTransaction();
			}
			catch (Exception exce)
			{}
		}
		MultiReasonException multiReasonException = null;
		boolean shouldTryToCloseAllConnectionAgain = true;
		// we have to close all connections even if there are exceptions 
		// while closing any of them
		// close all connections
		Connection[] cons = _map.toArray();
		debuglog(" Number of Connections in the List : " + cons.length);
		for (int i = 0 ; i < cons.length; i++)
		{
			try
			{
				cons[i].close();
			}
			catch (Throwable e)
			{
				if (!(e instanceof ISRuntimeException))
				{
					shouldTryToCloseAllConnectionAgain = false;
				}
				if (multiReasonException == null)
				{
					multiReasonException = new MultiReasonException(117, 4015, 
						null, "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle");
				}
				multiReasonException.addReason(e);
			}
		}
		try 
		{
			if (closeExternalResources)
			{
				if (thisTransaction != null && (thisTransaction.getStatus() != 
					Status.STATUS_COMMITTED && 
					thisTransaction.getStatus() != Status.STATUS_ROLLEDBACK))
				{
					XAResource enlistedResources[] = 
							((TransactionImpl)thisTransaction).
							 getEnlistedResources();
					if (enlistedResources != null)
					{
						for (int i = 0 ; i < enlistedResources.length; i++)
						{

							try
							{
								if (enlistedResources[i] != null)
								{
									thisTransaction.delistResource(
										enlistedResources[i], 
										XAResource.TMSUCCESS);
								}
							}
							catch (Throwable e)
							{
								if (!(e instanceof ISRuntimeException))
								{
									shouldTryToCloseAllConnectionAgain = false;
								}
								if (multiReasonException == null)
								{
									multiReasonException = 
																		new MultiReasonException(117, 4015, 
										null, "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle");
								}
								multiReasonException.addReason(e);
							}
						}
					}
					// Clean the top transaction, if there is,
					// after delisting the resources.
					if (thisTransaction.getStatus() !=  
								Status.STATUS_COMMITTED && 
								thisTransaction.getStatus() 
									!= Status.STATUS_ROLLEDBACK)
					{
						((WmTransactionManager)
							transactionManager).cleanTopTransaction();
					}
				}
			}
		}
		catch (Throwable e)
		{
			if (multiReasonException == null)
			{
				multiReasonException = new MultiReasonException(117, 4015, 
						null, "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle");
			}
			multiReasonException.addReason(e);
		}
		if (multiReasonException != null)
		{
			if (shouldTryToCloseAllConnectionAgain)
			{
				throw new DetailedSystemException(117, 4034, null, 
							"com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle", null, multiReasonException);
			}
			else
			{
				throw new DetailedException(117, 4015, null,
							"com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle", null, multiReasonException);
			}
		}
	}
	private class ConnectionStateMap
	{
		private HashMap _resources;
	
		ConnectionStateMap()
		{
			_resources = new HashMap();
		}

		public Connection get(ConnectionResource resource, ConnectionRequestInfo cxInfo)
		{
			Connection result = null;

			HashMap partitionContents = (HashMap)_resources.get(resource);
			if (partitionContents != null)
			{
				Connection tempResult = (Connection)partitionContents.get(cxInfo);
				if (tempResult != null && !((WmConnection)tempResult).isInvalid() && 
					!((WmConnection)tempResult).isClosed() &&
					((WmConnection)tempResult).isActive())
				{
					result = tempResult;
				}
			}

			return result;
		}
		private Connection getInvalidConnection(ConnectionResource resource,
			ConnectionRequestInfo cxInfo)
		{
			Connection result = null;
			HashMap partitionContents = (HashMap)_resources.get(resource);
			if (partitionContents != null)
			{
				Connection tempResult = (Connection)partitionContents.get(cxInfo);
				if (tempResult != null && ((WmConnection)tempResult).isInvalid())
				{
					result = tempResult;
				}
			}

			return result;
		}
		public void invalidateConnection(ConnectionResource resource, 
						ConnectionRequestInfo cxInfo)
		{
			Connection result = null;
			HashMap partitionContents = (HashMap)_resources.get(resource);
			if (partitionContents != null)
			{
				Connection tempResult = (Connection)partitionContents.get(cxInfo);			
				if (tempResult != null) 
				{
					((WmConnection)tempResult).setInvalidate();
				}
			}
		}
		public void put(ConnectionResource resource, ConnectionRequestInfo cxInfo, Connection connection)
		{
			HashMap partitionContents = (HashMap)_resources.get(resource);
			if (partitionContents == null)
			{
				partitionContents = new HashMap();
				_resources.put(resource, partitionContents);
			}		
			Connection tempConnection = 
							getInvalidConnection(resource, cxInfo);
			if (tempConnection != null)
			{
				try
				{
					CoordinationLog.logForARTTransaction(" Found Stale Connection (" + tempConnection.hashCode() +
										"). Replacing it. New Hash Code : " + connection.hashCode());
					tempConnection.close();
					
				}
				catch (Throwable t)
				{
					CoordinationLog.logForARTTransaction(" Error while closing Stale Connection (" + tempConnection.hashCode() +
					") : " + t.getMessage());
				}
			}
			partitionContents.put(cxInfo, connection);
		}

		public Connection[] toArray()
		{
			Vector a = new Vector();
			Collection partitions = _resources.values();
			Iterator iter = partitions.iterator();
			while (iter.hasNext())
			{
				HashMap partitionContents = (HashMap)iter.next();
				a.addAll(partitionContents.values());
			}
			return (Connection[])a.toArray(
				new Connection[a.size()]);
		}

		public Map getResourcesMap()
		{
			return _resources;
		}
	}
}
