package com.wm.pkg.art.ns;

import com.wm.adk.cci.connection.WmConnectionFactory;
import com.wm.adk.connection.WmManagedConnectionFactory;
import com.wm.app.b2b.server.ACLManager;
import com.wm.app.b2b.server.ISRuntimeException;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.b2b.server.jca.WmConnectionManager;
import com.wm.app.b2b.server.jca.WmXAConnectionManager;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.pkg.art.AdapterRuntimeGlobals;
import com.wm.pkg.art.deployment.AdapterType;
import com.wm.pkg.art.error.DetailedException;
import com.wm.pkg.art.error.DetailedServiceException;
import com.wm.pkg.art.error.ErrorManager;
import com.wm.pkg.art.error.MultiReasonException;
import com.wm.pkg.art.j2eecaBridge.ConnectionManagerPropertiesBridge;
import com.wm.pkg.art.j2eecaBridge.ConnectionPropertiesBridge;
import com.wm.pkg.art.j2eecaBridge.WmConnectionPropertiesBridge;
import com.wm.util.JournalLogger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.resource.cci.ConnectionFactory;
import javax.resource.cci.ResourceAdapterMetaData;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ManagedConnectionFactory;

/**
 * ConnectionDataNodeManager - A place to track ConnectionDataNodes (WmART connection resources) so they can be found and various
 * lifecycle events triggered.
 * This manager maintains a hashmap of hashmaps of hashmaps.
 * An adapter type table (_cache)
 *	The index is the adapter type
 *	An adapter type map 
 * 		The index is the connection factory interface or type
 * 		A connection type map 
 *			The index is the connection alias
 *			The value is a WeakReference to a ConnectionDataNode instance
 */

public class ConnectionDataNodeManager
{
	/*-----------------------------------------------------------------------------------------------------------
	 Static and instance variable declarations
	 -----------------------------------------------------------------------------------------------------------*/
	/* The singleton instance */
	private static ConnectionDataNodeManager _instance		= null;

	/*-----------------------------------------------------------------------------------------------------------
	 static and instance method definitions
	 -----------------------------------------------------------------------------------------------------------*/

	/**
	 * Return the one and only instance of ConnectionDataNodeManager.
	 * 
	 * @return the ConnectionDataNodeManager instance
	 * 
	 * @see getInstance
	 */
	public static ConnectionDataNodeManager getManager()
	{
		return getInstance();
	}

	/**
	 * Return the one and only instance of ConnectionDataNodeManager.
	 * 
	 * @return the ConnectionDataNodeManager instance
	 * 
	 * @see getManager
	 */
	public static ConnectionDataNodeManager getInstance()
	{
		if (_instance == null) {
			// create instance
			synchronized (ConnectionDataNodeManager.class) {
				if (_instance == null) {
					_instance = new ConnectionDataNodeManager();
				}
			}
		}

		return _instance;
	}

	/**
	 * Store connection data node instances (ConnectionDataNode) by adapter type, connection factory type, connection alias
	 * The index is the adapter type,
	 * The value is a HashMap instance (valMap0)
	 */
	private HashMap _cache							= new HashMap();

	/**
	 * To support retreiving package level ConnectionDataNodes, store references here by package
	 * The index is the package name
	 * The value is a HashMap mapping connection alias to a WeakReference of the node
	 */
	private HashMap _cachePerPackage				= new HashMap();

	/*-----------------------------------------------------------------------------------------------------------
	 Instance method definitions
	 -----------------------------------------------------------------------------------------------------------*/

	/**
	* Add a ConnectionDataNode node object to the manager.
	*/
	protected void cacheNode(ARTNSNode node) throws DetailedException
	{
		String nodeName 			= node.getNSName().toString();
		JournalLogger.logDebugPlus(1, 5500, 118, (null == nodeName) ?  "<???>" : nodeName);
		// don't have to check types--will throw ClassCastException if wrong
		ConnectionDataNode connectionDataNode 	= (ConnectionDataNode) node;
		String adapterTypeName 		= connectionDataNode.getAdapterTypeName();
		String connectionFactoryTypeName 	= connectionDataNode.getConnectionFactoryTypeName();		
		synchronized(_cache)
		{
			HashMap adapterTypeMap  = (HashMap)_cache.get(adapterTypeName);
			if (null == adapterTypeMap)
			{
				adapterTypeMap 	= new HashMap();
				_cache.put(adapterTypeName, adapterTypeMap);
			}
			HashMap connectionFactoryTypeMap 	= (HashMap) adapterTypeMap.get(connectionFactoryTypeName);
			if (null == connectionFactoryTypeMap)
			{
				connectionFactoryTypeMap = new HashMap();
				adapterTypeMap.put(connectionFactoryTypeName, connectionFactoryTypeMap);
			}			
			connectionFactoryTypeMap.put(nodeName, new WeakReference(node));	
			
			// and handle the package level structure also
			String packageName = connectionDataNode.getPackage().getName();
			if (null != packageName)
			{
				HashMap packageMap 	= (HashMap)_cachePerPackage.get(packageName);
				if (null == packageMap)
				{
					packageMap 		= new HashMap();
					_cachePerPackage.put(packageName, packageMap);
				}
				packageMap.put(nodeName, new WeakReference(node));
			}					
		}
	}
	
	/**
	* Remove a ConnectionDataNode from the manager (i.e. when deleted, moved or changed) 
	*/
	protected void uncacheNode(ARTNSNode node)
	{		
		String nodeName 			= node.getNSName().toString();
		JournalLogger.logDebugPlus(1, 5501, 118, (null == nodeName) ?  "<???>" : nodeName);
		// don't have to check types--will throw ClassCastException if wrong
		ConnectionDataNode connectionDataNode 	= (ConnectionDataNode)node;
		String adapterTypeName 		= connectionDataNode.getAdapterTypeName();
		String connectionFactoryTypeName 	= connectionDataNode.getConnectionFactoryTypeName();		
		synchronized(_cache)
		{
			HashMap adapterTypeMap  = (HashMap)_cache.get(adapterTypeName);
			if (null == adapterTypeMap)
			{
				return;
			}
			HashMap connectionFactoryTypeMap 	= 	(HashMap)adapterTypeMap.get(connectionFactoryTypeName);
			if (null == connectionFactoryTypeMap)
			{
				return;
			}
			connectionFactoryTypeMap.remove(nodeName);
			
			// and handle the package level structure also
			HashMap packageMap = (HashMap)_cachePerPackage.get(node.getPackage().getName());
			if (null != packageMap)
			{
				packageMap.remove(nodeName);
			}			
		}		
	}	

	
	/**
	 * Return the HashMap mapping connection factory type name to ConnectionDataNode map
	 */
	private HashMap getAdapterTypeMap(String adapterTypeName, boolean dontCloneResult)
	{
		HashMap retVal;
			retVal = (HashMap)_cache.get(adapterTypeName);		
			if (null == retVal)
			{
				return null; // not found
			}			
			else
			if (!dontCloneResult)
			{
				synchronized(_cache)
				{
					retVal = (HashMap)(retVal.clone());
				}
			}	
		return retVal;
	}


	/**
	 * Return the HashMap mapping connection alias name to ConnectionDataNode instance
	 */
	private HashMap getConnectionDataNodeMap(
		String adapterTypeName,
		String connectionFactoryTypeName,
		boolean dontCloneResult)
	{
		HashMap retVal;
			// Return the mapping alias name to ConnectionDataNode
			HashMap adapterTypeMap = (HashMap) _cache.get(adapterTypeName);
			if (null == adapterTypeMap)
			{
				return null; // not found
			}
			
			// Get hashmap by connection factory type
			retVal = (HashMap) adapterTypeMap.get(connectionFactoryTypeName);
			if (null == retVal)
			{
				return null; // not found
			}			
			else
			if (!dontCloneResult)
			{
				synchronized(_cache)
				{
					retVal = (HashMap)(retVal.clone());
				}
			}	
		return retVal;
	}

	/**
	 * Return the HashMap mapping connection alias name to ConnectionDataNode reference for a package
	 */
	private HashMap getPackageTypeMap(String packageName, boolean dontCloneResult)
	{
		HashMap retVal;
			retVal = (HashMap)_cachePerPackage.get(packageName);		
			if (null == retVal)
			{
				return null; // not found
			}			
			else
			if (!dontCloneResult)
			{
				synchronized(_cache)
				{
					retVal = (HashMap) (retVal.clone());
				}
			}	
		return retVal;
	}
	
	
	/*-----------------------------------------------------------
	                 public service methods
	 -----------------------------------------------------------*/
	/**
	* Return list of the connection ConnectionDataNode objects for the given type of adapter and type of connection (storage type).
	* Return list in the form of an array of strings (connection aliases).
	* 
	* @param adapterTypeName the name of the adapter type (e.g. Sahara File)
	* @param connectionFactoryTypeName the type of connection (e.g. javax.resource.cci.cci.ConnectionFactory.class).
	*/
	public String[] getConnectionDataNodeNames(String adapterTypeName, String connectionFactoryTypeName)
	{
		HashMap connectionDataNodeMapCopy = getConnectionDataNodeMap(
			adapterTypeName, 
			connectionFactoryTypeName,
			false
			);
			
		if ((connectionDataNodeMapCopy != null) && (connectionDataNodeMapCopy.size() != 0))
		{	
			String[] nodeNames 	= new String[connectionDataNodeMapCopy.size()];
			connectionDataNodeMapCopy.keySet().toArray(nodeNames); 
			return  nodeNames;
		}
		else
		{
			return null;
		}	
	}
	
	/**
	* Return IData object which contains the list of the connection ConnectionDataNode objects for the given type of 
	* adapter. 
	* 
	* @param adapterTypeName the name of the adapter type (e.g. Sahara File)
	* 
	* @return IData object keyed by connection factory type,
	*	      data value = String[] object containing names of the connection entity nodes.
	*/
	public IData getConnectionDataNodeNames(String adapterTypeName)					
	{
		HashMap adapterMapCopy = getAdapterTypeMap(adapterTypeName, false);
		if (adapterMapCopy == null) return null;
					
		IData connectionDataNodeNames = IDataFactory.create();
		IDataCursor cursor = connectionDataNodeNames.getCursor(); 
		
		Iterator connectionTypes = adapterMapCopy.keySet().iterator();
		while (connectionTypes.hasNext())
		{
			String connectionType = (String) connectionTypes.next();
			
			String[] nodeNames = getConnectionDataNodeNames(adapterTypeName, connectionType);
			
			if ((nodeNames != null) && (nodeNames.length > 0))
			{
				IDataUtil.put(cursor, connectionType, nodeNames);
			}	
		}
		connectionTypes = null;
		cursor.destroy();

		return connectionDataNodeNames;
	}


	/**
	* Return a list of the connection ConnectionDataNode objects for the given type of 
	* adapter. 
	* Return list in the form of an array of strings (connection aliases).
	* 
	* @param adapterTypeName the name of the adapter type (e.g. Sahara File)
	* 
	* @return String[] object containing names of the connection entity nodes, or null if there are none.
	*/
	public String[] getConnectionDataNodeNameList(String adapterTypeName)					
	{
		LinkedList nodeNameList = new LinkedList();	
		
		HashMap adapterMapCopy = getAdapterTypeMap(adapterTypeName, false);
		if (adapterMapCopy == null) return null;
					
		Iterator connectionTypes = adapterMapCopy.keySet().iterator();
		while (connectionTypes.hasNext())
		{
			String connectionType = (String) connectionTypes.next();
			
			String[] nodeNames = getConnectionDataNodeNames(adapterTypeName, connectionType);
			
			if ((nodeNames != null) && (nodeNames.length > 0))
			{
				for (int i=0; i<nodeNames.length; i++)
				{
					nodeNameList.add(nodeNames[i]);
				}	
			}	
		}
		if (nodeNameList.size() > 0)
		{		
			
			String[] returnVal = new String[nodeNameList.size()];
			nodeNameList.toArray(returnVal);
			nodeNameList = null;
			return (returnVal);
		}
		else
		{
			return null;
		}
	}

	/**
	* Return a list of the connection ConnectionDataNode objects for the the ConnectionDataNodeManager. 
	* 
	*  @return String list of connection nodes
	*/
	public String[] getConnectionDataNodeNameList()					
	{
		LinkedList nodeNameList = new LinkedList();
		
		HashMap cacheCopy = (HashMap) _cache.clone();
					
		Iterator adapterTypeNames = cacheCopy.keySet().iterator();
		while (adapterTypeNames.hasNext())
		{
			String adapterTypeName = (String) adapterTypeNames.next();
	
			HashMap adapterTypeMap = getAdapterTypeMap(adapterTypeName, false);
			if (null != adapterTypeMap)
			{
				Iterator connectionNodeNames = adapterTypeMap.keySet().iterator();
				while (connectionNodeNames.hasNext())
				{
					String connectionNodeName = (String) connectionNodeNames.next();
					String[] connectionResources = getConnectionDataNodeNames(adapterTypeName,connectionNodeName);
					
					if ((null != connectionResources) && (connectionResources.length > 0))
					{
						for (int i=0; i<connectionResources.length; i++)
						{
							nodeNameList.add(connectionResources[i]);
						}	
					}	
				}
			}	
		}
		if (nodeNameList.size() > 0)
		{		
			String[] returnVal = new String[nodeNameList.size()];
			nodeNameList.toArray(returnVal);
			nodeNameList = null;
			return (returnVal);
		}
		else
		{
			return null;
		}
	}

	/**
	* Return array of the connection ConnectionDataNode objects for the given type of adapter and type of connection (storage type)
	* 
	* @param adapterTypeName the name of the adapter type (e.g. Sahara File)
	* @param connectionFactoryTypeName the type of connection (e.g. javax.resource.cci.cci.ConnectionFactory.class).
	* 
	* @return the ArrayList containing the connection resource nodes that match the given adapter type and storage type
	*/
	public ArrayList getConnectionDataNodes(String adapterTypeName, String connectionFactoryTypeName)
	{
		HashMap connectionDataNodeMapCopy = getConnectionDataNodeMap(
			adapterTypeName, 
			connectionFactoryTypeName, 
			false
			);
			
		if ((connectionDataNodeMapCopy != null) && (connectionDataNodeMapCopy.size() != 0))
		{
			ArrayList nodes = new ArrayList(connectionDataNodeMapCopy.size());
			
			Iterator connectionNodes = connectionDataNodeMapCopy.values().iterator();
			while (connectionNodes.hasNext())
			{
				try
				{
					Object connectionNodeObj = ((WeakReference) connectionNodes.next()).get();
					if (connectionNodeObj != null)
					{
						nodes.add(connectionNodeObj);
					}
				}
				catch(Throwable tt) {
					ErrorManager.put(tt);
				}
			}
			return (nodes);
		}
		else
		{	
			return null;
		}
	}

	/**
	* Return array of the connection ConnectionDataNode objects for the given type of adapter and type of connection (storage type)
	* and which match the given filter
	* 
	* @param adapterTypeName the name of the adapter type (e.g. Sahara File)
	* @param connectionFactoryTypeName the type of connection (e.g. javax.resource.cci.cci.ConnectionFactory.class).
	* @param filterByConnection The return list will only include connections with a matching name. The filter value is always expected to
	* 			include a value. An asterisk is used as a wild card anywhere in the string.
	* 
	* @return the ArrayList containing the connection resource nodes that match the given adapter type and storage type
	*/
	public ArrayList
	getConnectionDataNodes(
		String adapterTypeName, 
		String connectionFactoryTypeName,
		String filterByConnection
		)
	{
		HashMap connectionDataNodeMapCopy = getConnectionDataNodeMap(
			adapterTypeName, 
			connectionFactoryTypeName, 
			false
			);
			
		if ((connectionDataNodeMapCopy != null) && (connectionDataNodeMapCopy.size() != 0))
		{
			ArrayList nodes = new ArrayList(connectionDataNodeMapCopy.size());
			
			Iterator connectionNodes = connectionDataNodeMapCopy.values().iterator();
			while (connectionNodes.hasNext())
			{
				try
				{
					Object connectionNodeObj = ((WeakReference) connectionNodes.next()).get();
					if (connectionNodeObj != null)
					{
						if (filterByName((ARTNSNode)connectionNodeObj, filterByConnection))
						{
							nodes.add(connectionNodeObj);
						}
					}
				}
				catch(Throwable tt) {
					ErrorManager.put(tt);
				}
			}
			return (nodes);
		}
		else
		{	
			return null;
		}
	}

	public boolean
	filterByName(ARTNSNode node, String filterByConnection)
	{
		boolean found = false;
		
		filterByConnection = filterByConnection.replace(".","\\.");
		String searchPattern = filterByConnection.replace("*", ".*");
		searchPattern = "^" + searchPattern + "$";
		
		String nodeName = node.getNSName().getFullName();
		
		Pattern pattern = Pattern.compile(searchPattern);
		Matcher matcher = pattern.matcher(nodeName);
		if(matcher.find())
		{
			found = true;
		}
		return found;
	}
	
	/**
	* Return a map of the connection ConnectionDataNode objects of the given type of 
	* adapter and type of connection (storage type) and which fall under the given filter. 
	* This list is filted by type.
	* 
	* @param adapterTypeName the name of the adapter type (e.g. Sahara File)
	* @param filterByAdapterName The return list will only include connections with a matching name. The filter value is always expected to
	* 			include a value. An asterisk is used as a wild card anywhere in the string.
	* @param connectionFactoryTypes the types of connection (e.g. javax.resource.cci.cci.ConnectionFactory.class) to include.
	*		
	* 
	* @return HashMap keyed by connection factory type,
	*	      value = ArrayList containing the matching connection nodes.
	*/
	public HashMap
	getConnectionFilterByDataNodes(
		String adapterTypeName, 
		String filterByAdapterName,
		ArrayList connectionFactoryTypes)					
	{	
		HashMap adapterMapCopy = getAdapterTypeMap(adapterTypeName, false);
		if (adapterMapCopy == null) return null;
					
		Iterator connectionTypes = adapterMapCopy.keySet().iterator();
		
		HashMap connectionDataNodes = new HashMap();
		
		while (connectionTypes.hasNext())
		{
			String connectionType = (String) connectionTypes.next();
			
			if (connectionFactoryTypes.contains(connectionType))
			{
				ArrayList nodes = getConnectionDataNodes(adapterTypeName, connectionType, filterByAdapterName);	
				if ((nodes != null) && (nodes.size() > 0))
				{
					connectionDataNodes.put(connectionType, nodes);
				}
			}	
		}
		connectionTypes = null;
		return connectionDataNodes;	
	}
	
	public HashMap
	getConnectionFilterByDataNodes(
		String adapterTypeName, 
		String filterByAdapterName)					
	{	
		HashMap adapterMapCopy = getAdapterTypeMap(adapterTypeName, false);
		if (adapterMapCopy == null) return null;
					
		Iterator connectionTypes = adapterMapCopy.keySet().iterator();
		
		HashMap connectionDataNodes = new HashMap();
		
		while (connectionTypes.hasNext())
		{
			String connectionType = (String) connectionTypes.next();
						
			ArrayList nodes = getConnectionDataNodes(adapterTypeName, connectionType, filterByAdapterName);	
			if ((nodes != null) && (nodes.size() > 0))
			{
				connectionDataNodes.put(connectionType, nodes);
			}
		}
		connectionTypes = null;
		return connectionDataNodes;	
	}
	
	/**
	* Return a map of the connection ConnectionDataNode objects of the given type of 
	* adapter. This list is filted by type.
	* 
	* @param adapterTypeName the name of the adapter type (e.g. Sahara File)
	* 
	* @return HashMap keyed by connection factory type,
	*	      value = ArrayList containing the connection nodes.
	*/
	public HashMap
	getConnectionDataNodes(
		String adapterTypeName)					
	{	
		HashMap adapterMapCopy = getAdapterTypeMap(adapterTypeName, false);
		if (adapterMapCopy == null) return null;
					
		Iterator connectionTypes = adapterMapCopy.keySet().iterator();
		
		HashMap connectionDataNodes = new HashMap();
		
		while (connectionTypes.hasNext())
		{
			String connectionType = (String) connectionTypes.next();
						
			ArrayList nodes = getConnectionDataNodes(adapterTypeName, connectionType);	
			if ((nodes != null) && (nodes.size() > 0))
			{
				connectionDataNodes.put(connectionType, nodes);
			}
		}
		connectionTypes = null;
		return connectionDataNodes;	
	}
	
	/*-----------------------------------------------------------
	 Bulk connection lifecycle operations 
	 -----------------------------------------------------------*/
	
	/**
	* 
	* Create and start resources for enabled connection data nodes 
	* for the specified adapterTypeName.<br> Only resources that are not 
	* already started will be created and started.
	* 
	*/
	public void
	startConnectionResources(String adapterTypeName) 
			throws MultiReasonException
	{
		JournalLogger.logDebugPlus(1, 5504, 118, (null == adapterTypeName) ? "<???>" : adapterTypeName);
		
		LinkedList failures = new LinkedList();
		LinkedList failureNodeNames = new LinkedList();

		synchronized(_cache)
		{
			HashMap adapterTypeMap = getAdapterTypeMap(adapterTypeName, true);
			
			if (null != adapterTypeMap)
			{
				Iterator connectionTypeMaps = adapterTypeMap.values().iterator();
				while (connectionTypeMaps.hasNext())
				{
					HashMap connectionTypeMap = (HashMap)connectionTypeMaps.next();
					Iterator connectionNodeRefs = connectionTypeMap.values().iterator();
					while (connectionNodeRefs.hasNext())
					{
						Object connectionNodeObj = ((WeakReference) connectionNodeRefs.next()).get();
						if (connectionNodeObj != null)
						{
							ConnectionDataNode connectionDataNode  = (ConnectionDataNode)connectionNodeObj;
							try {
								//should be called even if connection resource is already loaded in case connection proeprties changed
								connectionDataNode.setResourceFactory();
								// init event
								notifyEvent(connectionDataNode, 2);
							}
							catch(Throwable t)
							{
								if (null != connectionDataNode)
								{
									connectionDataNode.setError(t);
									failures.add(t);
								}
							}
							if (connectionDataNode.isEnabled() && 
								!connectionDataNode.getConnectionResource().isEnabledState())
							{
								String connectionName = connectionDataNode.getNSName().toString();
								JournalLogger.logDebugPlus(1, 5505, 118, (null == connectionName) ? "<???>" : connectionName);

									Throwable error = null;
									
									// all calls that access the connection get synchronized so that eg. connect doesn't
									// happen between start and stopstop
									synchronized(connectionDataNode.getConnectionResource()) {
										try
										{
											connectionDataNode.createAndStartConnectionResource();
										}
										catch(Throwable t)
										{
											if (null != connectionDataNode)
											{
												connectionDataNode.setError(t);
												error = t;
											}
										}
									}
									if (null != error)
									{
										failures.add(error);
										failureNodeNames.add(connectionDataNode.getNSName().toString());
									}
							}
							else
							{
								if (JournalLogger.isLogEnabledDebugPlus(1, 0, 118))
								{
									String connectionName = connectionDataNode.getNSName().toString();									
									ConnectionResource resource = connectionDataNode.getConnectionResource();
									if (resource.isEnabledState())
									{
										JournalLogger.logDebugPlus(1, 5507, 118, (null == connectionName) ? "<???>" : connectionName);
									}
									else 
									if (!connectionDataNode.isEnabled())
									{
										JournalLogger.logDebugPlus(1, 5508, 118, (null == connectionName) ? "<???>" : connectionName);
									}
									else
									{
										JournalLogger.logDebugPlus(1, 5509, 118, (null == connectionName) ? "<???>" : connectionName);
									}
								}
							}
						}
					}
				}
			}
		}
		
		int nodeFailures = failureNodeNames.size();
		if (0 < nodeFailures)
		{
			String[] failureNodeNameArray = new String[nodeFailures];
			failureNodeNames.toArray(failureNodeNameArray);

			IData detail = IDataFactory.create(
				new Object[][] {
					{"UnloadedConnectionResources", failureNodeNameArray}
				});
			
			MultiReasonException me = new MultiReasonException(
				118, 
				5057,
				new String[]{String.valueOf(nodeFailures), (null == adapterTypeName) ? "<???>" : adapterTypeName},
				"com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle"
				);
			me.setDetail(detail);

			for (int i = 0; i < nodeFailures; i++)
			{
				me.addReason((Throwable)failures.get(i));
			}
			throw me;
		}
	}


	/**
	* Shuts down started connection resources related to the given 
	* adapter type.
	* @throw a MultiReasonException with all the connections that didn't
	* shutdown properly.
	* 
	* 
	*/
	public void
	stopConnectionResources(String adapterTypeName)
		throws MultiReasonException
			
	{
		JournalLogger.logDebugPlus(1, 5511, 118, (null == adapterTypeName) ? "<???>" : adapterTypeName);
		
		LinkedList failures = new LinkedList();
		LinkedList failureNodeNames = new LinkedList();

		synchronized(_cache)
		{
			HashMap adapterTypeMap = getAdapterTypeMap(adapterTypeName, true);
			
			if (null != adapterTypeMap)
			{
				Iterator connectionTypeMaps = adapterTypeMap.values().iterator();
				while (connectionTypeMaps.hasNext())
				{
					HashMap connectionTypeMap = (HashMap)connectionTypeMaps.next();
					Iterator connectionNodeRefs = connectionTypeMap.values().iterator();
					while (connectionNodeRefs.hasNext())
					{
						Object connectionNodeObj = ((WeakReference) connectionNodeRefs.next()).get();
						if (connectionNodeObj != null)
						{
							ConnectionDataNode connectionDataNode  = (ConnectionDataNode)connectionNodeObj;
							ConnectionResource resource = connectionDataNode.getConnectionResource();
							Throwable error = null;

							// all calls that access the connection get synchronized so that eg. connect doesn't
							// happen between start and stop.
							synchronized(resource) 
							{
								if (connectionDataNode.isEnabled() && !resource.isDisabledState())
								{
									try
									{
										connectionDataNode.disable(false);
									}
									catch(Throwable t)
									{
										if (null != connectionDataNode)
										{
											connectionDataNode.setError(t);
											error = t;
										}
									}
									if (null != error)
									{
										failures.add(error);
										failureNodeNames.add(connectionDataNode.getNSName().toString());
									}
								}
								else
								{
									if (JournalLogger.isLogEnabledDebugPlus(1, 0, 118))
									{
										String connectionName = connectionDataNode.getNSName().toString();
										if (!resource.isEnabledState())
										{
											JournalLogger.logDebugPlus(1, 5514, 118, (null == connectionName) ? "<???>" : connectionName);
										}
										else
										{
											JournalLogger.logDebugPlus(1, 5515, 118, (null == connectionName) ? "<???>" : connectionName);
										}
									}
								}
							}
						}
					}
				}
			}
		}
		
		int nodeFailures = failureNodeNames.size();
		if (0 < nodeFailures)
		{
			String[] failureNodeNameArray = new String[nodeFailures];
			failureNodeNames.toArray(failureNodeNameArray);

			IData detail = IDataFactory.create(
				new Object[][] {
					{"UnstoppedConnectionResources", failureNodeNameArray}
				});
			
			MultiReasonException me = new MultiReasonException(
				118,
				5058,
				new String[]{String.valueOf(nodeFailures), (null == adapterTypeName) ? "<???>" : adapterTypeName},
					"com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle"
				);
			me.setDetail(detail);

			for (int i = 0; i < nodeFailures; i++)
			{
				me.addReason((Throwable)failures.get(i));
			}
			throw me;
		}
	}


	/**
	* Shutdown started connection resources related
	* to the given package.
	* 	
	* @param packageName Name of the package to disable the connection resources for
	* 
	*/
	public void
	stopConnectionResourcesInPackage(String packageName)
		throws MultiReasonException
	{
		JournalLogger.logDebugPlus(1, 5512, 118, (null == packageName) ? "<???>" : packageName);
			
		LinkedList failures = new LinkedList();
		LinkedList failureNodeNames = new LinkedList();

		synchronized(_cache)
		{
			HashMap map = getPackageTypeMap(packageName, true);
			
			if (null != map)
			{				
				Iterator connectionNodeIterator = map.values().iterator();
				while (connectionNodeIterator.hasNext())
				{
					Object connectionNodeObj = ((WeakReference) connectionNodeIterator.next()).get();
					if (null != connectionNodeObj)
					{
						ConnectionDataNode connectionDataNode  = (ConnectionDataNode)connectionNodeObj;
						ConnectionResource resource = connectionDataNode.getConnectionResource();
						Throwable error = null;
						
						// all calls that access the connection get synchronized so that eg. connect doesn't
						// happen between start and stop.
						synchronized(resource) 
						{
							if (connectionDataNode.isEnabled() && !resource.isDisabledState())
							{	
								connectionDataNode.getNSName().toString();
								try
								{
									connectionDataNode.disable(false);
								}
								catch(Throwable t)
								{
									if (null != connectionDataNode)
									{
										connectionDataNode.setError(t);
										error = t;
									}
								}
								if (null != error)
								{
									failures.add(error);
									failureNodeNames.add(connectionDataNode.getNSName().toString());
								}
							}
							else
							{
								if (JournalLogger.isLogEnabledDebugPlus(1, 0, 118))
								{
									String connectionName = connectionDataNode.getNSName().toString();
									if (!resource.isEnabledState())
									{
										JournalLogger.logDebugPlus(1, 5514, 118, (null == connectionName) ? "<???>" : connectionName);
									}
									else
									{
										JournalLogger.logDebugPlus(1, 5515, 118, (null == connectionName) ? "<???>" : connectionName);
									}
								}
							}
						}
					}
				}
			}
		}
	
		int nodeFailures = failureNodeNames.size();
		if (0 < nodeFailures)
		{
			String[] failureNodeNameArray = new String[nodeFailures];
			failureNodeNames.toArray(failureNodeNameArray);

			IData detail = IDataFactory.create(
				new Object[][] {
					{"UnstoppedConnectionResources", failureNodeNameArray}
				});
			
			MultiReasonException me = new MultiReasonException(
				118, 
				5058,
				new String[]{String.valueOf(nodeFailures), (null == packageName) ? "<???>" : packageName},
				"com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle"
				);
			me.setDetail(detail);

			for (int i = 0; i < nodeFailures; i++)
			{
				me.addReason((Throwable)failures.get(i));
			}
			throw me;
		}
	}

	
	/**
	* Shutdown all started connection resources.
	* @throws{ MultiReasonException } one reason per adapter type which failed, MultiReasonException
	* details are the failed adapter types.
	*/
	public void
	stopAllConnectionResources()
		throws MultiReasonException
	{
		JournalLogger.logDebugPlus(1, 5513, 118);

		LinkedList failures = new LinkedList();
		LinkedList failureNodeNames = new LinkedList();
		synchronized(_cache)
		{
			Iterator adapterTypes = _cache.keySet().iterator();
			while(adapterTypes.hasNext())
			{
				String adapterType = (String)adapterTypes.next();
				try
				{
					stopConnectionResources(adapterType);
				}
				catch(Throwable t) 
				{
					failures.add(t);
					failureNodeNames.add(adapterType);
				}
			}
		}	
		
		int nodeFailures = failureNodeNames.size();
		if (0 < nodeFailures)
		{
			String[] failureNodeNameArray = new String[nodeFailures];
			failureNodeNames.toArray(failureNodeNameArray);

			IData detail = IDataFactory.create(
				new Object[][] {
					{"ErrorAdapterTypes", failureNodeNameArray}
				});
			
			MultiReasonException me = new MultiReasonException(
				118, 
				5059,
				new String[]{String.valueOf(nodeFailures)},
				"com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle"
				);
			me.setDetail(detail);

			for (int i = 0; i < nodeFailures; i++)
			{
				me.addReason((Throwable)failures.get(i));
			}
			throw me;
		}
	}

	
	/*-----------------------------------------------------------
	 * Special connection resource management service
	 *-----------------------------------------------------------*/
	public static void 
	stopAllConnectionResources(IData pipeline)
		throws DetailedServiceException
	{
		try
		{
			getManager().stopAllConnectionResources();
		}
		catch(Throwable t)
		{
			throw DetailedServiceException.create(
				118,
				5033,
				t
				);
		}
	}
	
		
	/*
	 * Create a new (unconfigured) ManagedConnectionFactory instance 
	 * 
	 * @param connectionAlias the name of the atlas alias associated with the new instance. Used in error messaging.
	 * @param adapterTypeName the name of the adapter type
	 * @param adapterType the AdapterType instance for the adapter type
	 * @param connectionFactoryTypeName the connection factory type name. Also the lookup key for the managed connection factory template.
	 * @exception DetailedException
	 */
	static ManagedConnectionFactory 
	createManagedConnectionFactoryInstance(
		String	connectionAlias,
		String 	adapterTypeName,
		AdapterType	adapterType,
		String	connectionFactoryTypeName,
		IData	configuredConnectionProperties
		)
		throws DetailedException	
	{
		// Obtain the *template* ManagedConnectionFactory instance
		// The instances distributed to consumers are created from the
		// reflected type information - not the *template*.
		ManagedConnectionFactory mcfTemplate = 
			adapterType.getManagedConnectionFactory(connectionFactoryTypeName);
		if (mcfTemplate == null)
		{
			// The connection factory type is not registered with the adapter type.
			DetailedException de = new DetailedException(
				118,
				5034,
				new String[]{connectionFactoryTypeName, adapterTypeName},
				"com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",
				IDataFactory.create(
					new Object[][] 	{
						{"adapterType", adapterTypeName},
						{"managedConnectionFactoryType", connectionFactoryTypeName}
					}),
				null
				);
			de.setNodeName(connectionAlias);
			throw de;
		}

		
		// Create the new ManagedConnectionFactory instance required 
		// for this connection alias
		ManagedConnectionFactory configuredManagedConnectionFactory = null;
		try
		{
			// Create the instance
			configuredManagedConnectionFactory = (ManagedConnectionFactory)
				mcfTemplate.getClass().newInstance();
		}
		catch (Throwable t)
		{
			// The class could not be instantiated
			DetailedException de = new DetailedException(
				118,
				5035,
				new String[]{connectionAlias, connectionFactoryTypeName},
				"com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",
				IDataFactory.create(
					new Object[][] 	{
						{"adapterType", adapterTypeName},
						{"managedConnectionFactoryType", connectionFactoryTypeName}
					}),
				t
				);
			de.setNodeName(connectionAlias);
			throw de;
		}

		return
			configureManagedConnectionFactoryInstance(
				connectionAlias,
				configuredConnectionProperties,
				configuredManagedConnectionFactory
				);
	}

	/*
	 * Configure a specific ManagedConnectionFactory instance with connection properties 
	 * 
	 * @param nodeName the name of the atlas entity associated with the new instance. Used in error messaging.
	 * @param configuredConnectionProperties the IData document containing the connection properties
	 * @param unconfiguredMCF the instance to configure
	 * @throws DetailedException
	 */
	static ManagedConnectionFactory
	configureManagedConnectionFactoryInstance(
		String nodeName,
		IData configuredConnectionProperties,
		ManagedConnectionFactory unconfiguredMCF
		)
		throws DetailedException
	{
		// populate the properties of the managed connection factory.
		// Only a WmManagedConnectionFactory is supported; its properties are
		// set through the WmConnectionPropertiesBridge.
		ConnectionPropertiesBridge connectionPropertiesBridge = null;

		if (unconfiguredMCF instanceof WmManagedConnectionFactory)
		{
			connectionPropertiesBridge = new WmConnectionPropertiesBridge();
		}		

		if (null != connectionPropertiesBridge)
		{
			connectionPropertiesBridge.setConnectionProperties(
				nodeName,
				configuredConnectionProperties,
				unconfiguredMCF 
				);
		}
		else
		// no bridge object.  The adapter does not implement a standard means 
		// of setting property values
		{
			DetailedException de = new DetailedException(
				118,
				5032,
				null,
				"com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",
				configuredConnectionProperties,
				null
				);
			de.setNodeName(nodeName);
			throw de;
		}
		return unconfiguredMCF;
	}

	/*
	 * Create a new ConnectionManager instance of type WmConnectionManager which functions
	 * as the default JCA connection pool manager. Register the new instance with the 
	 * ConnectionManagerPropertiesBridge and configure it using the IData document
	 * containing the manager configuration properties. 
	 * 
	 * @param nodeName the name of the atlas alias associated with the new instance. Used in error messaging.
	 * @param adapterType the AdapterType instance for the adapter type
	 * @param connectionManagerConfiguration the IData document containing the connection manager properties
	 * @exception DetailedException
	 */
	static ConnectionManager
	createConnectionManager(
		String nodeName,
		AdapterType adapterType,
		IData connectionManagerConfiguration,
		ManagedConnectionFactory managedConnectionFactory
		)
		throws DetailedException
	{
		// obtain the transactional nature of the resource adapter as specified
		// by the metadata in the RA XML.
		int transactionSupportLevel = 
			adapterType.getTransactionSupportLevel(managedConnectionFactory);
		boolean useTransactions = false;
		// any of these transaction support bits enables transactions
		if (((transactionSupportLevel & 8) != 0)
			|| ((transactionSupportLevel & 0x10) != 0)
			|| ((transactionSupportLevel & 4) != 0))
		{
			useTransactions = true;
		}

		WmConnectionManager cmgr = null;
		try
		{
			// Get a new connection manager
			// It will be accessed with this reference for the connection pool generation I/O.
			cmgr = (WmConnectionManager)
				WmConnectionManager.getInstance(useTransactions);

			if ((Object) cmgr instanceof 
				WmXAConnectionManager)
			{
				((WmXAConnectionManager) (Object) cmgr).setTransactionManager(
					AdapterRuntimeGlobals.getTransactionManager()
					);
			}

			// Register and configure the connection manager cmgr
			ConnectionManagerPropertiesBridge bridge = AdapterRuntimeGlobals.getConnectionManagerPropertiesBridge();
			bridge.setManagerProperties(connectionManagerConfiguration, cmgr, managedConnectionFactory, null, null);
		}
		catch(DetailedException de)
		{
			de.setNodeName(nodeName);
			throw de;
		}
		catch(ISRuntimeException ire)
		{
			throw ire;
		}
		catch(Throwable t)
		{
			DetailedException de = new DetailedException(
				118, 
				5036,
				null,
				"com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",
				null, 
				t	
				);
			de.setNodeName(nodeName);
			throw de;

		}
		return cmgr;
	}

	/*
	 * Create a new CCI ConnectionFactory instance.
	 * 
	 * The result of ManagedConnectionFactory.createConnectionFactory() must either
	 * provide metadata or be a com.wm.adk.cci.connection.WmConnectionFactory.
	 * 
	 * @param nodeName the name of the atlas alias associated with the new instance. Used in error messaging.
	 * @param connectionManager the connection manager passed to the managed connection factory
	 * @param managedConnectionFactory the managed connection factory that creates the CCI connection factory
	 * @param adapterType the AdapterType instance for the adapter type
	 * @exception DetailedException
	 */
	static ConnectionFactory
	createCCIConnectionFactory
		(String nodeName,
		ConnectionManager connectionManager, 
		ManagedConnectionFactory managedConnectionFactory,
		AdapterType adapterType
		)
		throws DetailedException
	{
		ConnectionFactory cciConnectionFactory = null;


		// IF the resource adapter is 1.0 compliant, the metadata possibly 
		// contains information about the software version.  Do some setup here
		// to assure that the tests don't generate errors.
		ResourceAdapterMetaData metaData;		
		try // to create a CCI connection factory
		{
			cciConnectionFactory = 
				(ConnectionFactory)managedConnectionFactory.createConnectionFactory(
					connectionManager
					);
			metaData = null;
		}
		catch(DetailedException de)
		{
			de.setNodeName(nodeName);
			throw de;
		}
		catch(Throwable t)
		{
			DetailedException de = new DetailedException(
				118, 
				5036,
				null,
				"com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",
				null, 
				t	
				);
			de.setNodeName(nodeName);
			throw de;
		}

		try
		{
			metaData = cciConnectionFactory.getMetaData();
		}
		catch (Exception e)
		{
			// this is okay--it's just metadata
			// log a message and move on
			ErrorManager.put(e,nodeName);
		}

		if (metaData == null)
		{
			if (!(cciConnectionFactory instanceof WmConnectionFactory))
			{
				// if getMetaData() returns null and it isn't a WmConnectionFactory then 
				// it is NOT compliant.
				DetailedException de = new DetailedException(
					118, 
					5037,
					null,
					"com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",
					null, 
					null	
					);
				de.setNodeName(nodeName);
				throw de;
			}
		}
		return cciConnectionFactory;
	}


	/*
	 * 
	 * @param nodeName
	 * @return ConnectionDataNode
	 * @exception DetailedException
	 */
	public static ConnectionDataNode
	getConnectionDataNode(String nodeName)
		throws DetailedException
	{
		String error = NSName.validateName(nodeName);
		if (null != error)
		{
			DetailedException de = new DetailedException(
				118, 
				5062,
				new String[]{nodeName, error},
				"com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",
				null, 
				null	
				);
			de.setNodeName(nodeName);
			throw de;
		}		
		
		NSName nodeNameNS = NSName.create(nodeName);
		NSNode n = Namespace.current().getNode(nodeNameNS);
    	if (null == n)
    	{
    		DetailedException de = new DetailedException(
				118, 
				5013,
				new String[]{nodeName == null ? "<???>" : nodeName},
				"com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",
				null, 
				null	
				);
			de.setNodeName(nodeName);
			throw de;
    	}
    	if (n.getClass() != ConnectionDataNode.class)
    	{
			DetailedException de = new DetailedException(
				118, 
				5013,
				new String[]{nodeName == null ? "<???>" : nodeName},
				"com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",
				null, 
				null	
				);
			de.setNodeName(nodeName);
			throw de;
    	}
    	return (ConnectionDataNode) n;
	}
	
	
	
	public static void
	getAdapterServiceTemplateList(IData pipeline)
		throws DetailedServiceException
	{
		IDataCursor cursor = pipeline.getCursor();
		String nodeName = IDataUtil.getString(cursor, "connectionAlias");
		try
		{
	    	ConnectionDataNode n = getConnectionDataNode(nodeName);
	    	if (null != n)
	    	{
	    		IDataUtil.put(
	    			cursor,
	    			"adapterServiceTemplateList", 
	    			n.getConnectionResource().getInteractionSpecsSupported()
	    			);
	    	}			
		}
		catch(Throwable t)
		{
			throw DetailedServiceException.create(
				118,
				5040,
				nodeName,
				pipeline,
				t
				);
		}
		finally
		{
			cursor.destroy();
		}
	}
	
	public static void
	getConnectionData(IData pipeline)
		throws ServiceException
	{
		IDataCursor cursor = pipeline.getCursor();
		String nodeName = IDataUtil.getString(cursor, "nodeName");
		try
		{
	    	ConnectionDataNode connectionDataNode = getConnectionDataNode(nodeName);
	    	cursor.insertAfter("nodeType", connectionDataNode.getClass().getName());
	    	cursor.insertAfter("adapterType", connectionDataNode.getAdapterTypeName());
	    	cursor.insertAfter("connectionFactoryType", connectionDataNode.getConnectionFactoryTypeName());
	    	cursor.insertAfter("connectionProperties", connectionDataNode.getConnectionProperties());
	    	cursor.insertAfter("connectionManagerProperties", connectionDataNode.getConnectionManagerProperties());
		}
		catch(Throwable t)
		{
			DetailedServiceException de =  DetailedServiceException.create(
				118,
				5060,
				nodeName,
				pipeline,
				t
				);
			de.setNodeName(nodeName);
			throw de;
		}
		finally
		{
			cursor.destroy();
		}
	}	

	public static void
	getConnectionStatistics(IData pipeline)
		throws DetailedServiceException
	{
		IDataCursor cursor = pipeline.getCursor();
		String connectionName = IDataUtil.getString(cursor, "aliasName");
		try
		{
			// Query the resource for its statistics
			
	    	ConnectionDataNode connectionNode = getConnectionDataNode(
	    		connectionName
	    		);
	    	ConnectionResource resource = 
	    		connectionNode.getConnectionResource();	    	
			
	    	cursor.last();
	    	cursor.insertAfter("connectionStatistics", resource.getStatistics());
		}
		catch(Throwable t)
		{
			DetailedServiceException de = 
				DetailedServiceException.create(
					118,
					5041,
					connectionName,
					pipeline,
					t
					);
			de.setNodeName(connectionName);
			throw de;
		}
		finally
		{
			cursor.destroy();
		}
	}

	public static void
	queryConnectionState(IData pipeline)
		throws DetailedServiceException
	{
		IDataCursor cursor = 
			pipeline.getCursor();
		IDataCursor connectionStateCursor = 
			null;
		String connectionName = 
			IDataUtil.getString(cursor, "aliasName");
		try
		{
			// Query the pool for the state

			ConnectionDataNode connectionNode = 
				getConnectionDataNode(connectionName);

			ConnectionResource resource = 
				connectionNode.getConnectionResource();	    	

			// Get the pool specific data
			IData connectionStatedata = 
				resource.queryConnectionState();

			// no pool data - report the default state without error
			if (null == connectionStatedata)
			{
				cursor.last();
				cursor.insertAfter("connectionState", ConnectionResourceState.getStateString(0));
				cursor.insertAfter("hasError", "false");
				cursor.insertAfter("lastErrorTime", new Long(0));
				return;
			}

			connectionStateCursor = 
				connectionStatedata.getCursor();

			// Convert the PoolState integer value to a string
			int state = IDataUtil.getInt(
				connectionStateCursor, 
				"PoolState",
				-1
				);
			String stateString = 
				ConnectionResourceState.getStateString(state); 

			// Fetch the connection pool error time
			long lastErrorTimeFromPool = 
				IDataUtil.getLong(
					connectionStateCursor, 
					"lastErrorTime",
					0
					);

			// Fetch the connection pool error flag
			boolean hasErrorFromPool = 
				IDataUtil.getBoolean(
					connectionStateCursor, 
					"hasError",
					false
					);

			// Get the latest error information already maintained 
			// by WmART ConnectionResource and ConnectionDataNode
			boolean hasErrorFromNode = 
				(null != connectionNode.getError()); 
			long lastErrorTimeFromNode = 
				connectionNode.getLastErrorTime();


			// Decide if there is an error and when the last error
			// occurred
			String hasError = "false";
			long lastErrorTime = 0;
			if (lastErrorTimeFromPool > lastErrorTimeFromNode)
			{
				lastErrorTime = lastErrorTimeFromPool;
			}
			else
			{
				lastErrorTime = lastErrorTimeFromNode;
			}
			if (hasErrorFromPool || hasErrorFromNode)
			{
				hasError = "true";
			}
			cursor.last();
			cursor.insertAfter("connectionState",stateString);
			cursor.insertAfter("hasError",hasError);
			cursor.insertAfter("lastErrorTime",new Long(lastErrorTime));
		}
		catch(Throwable t)
		{
			DetailedServiceException de = 
				DetailedServiceException.create(
					118,
					5041,
					connectionName,
					pipeline,
					t
					);
			de.setNodeName(connectionName);
			throw de;
		}
		finally
		{
			if (cursor != null)
			{
				try { cursor.destroy(); } catch (Throwable t) {}
			}
			if (connectionStateCursor != null)
			{
				try { connectionStateCursor.destroy(); } catch (Throwable t) {}
			}
		}
	}

	
	public static void
	getConnectionState(IData pipeline)
		throws DetailedServiceException
	{
		IDataCursor cursor = pipeline.getCursor();
		String connectionName = IDataUtil.getString(cursor, "aliasName");
		try
		{
			// Query the resource for the state
			
	    	ConnectionDataNode connectionNode = getConnectionDataNode(
	    		connectionName
	    		);
	    	ConnectionResource resource = 
	    		connectionNode.getConnectionResource();	    		    	

	    	String hasError = "false"; 
	    	if (null != connectionNode.getError())
	    	{
	    		hasError = "true";
	    	}
	    	
	    	cursor.last();
			cursor.insertAfter("connectionState", ConnectionResource.getStateString(resource.getState()));
			cursor.insertAfter("hasError",hasError);
		}
		catch(Throwable t)
		{
			DetailedServiceException de = 
				DetailedServiceException.create(
					118,
					5041,
					connectionName,
					pipeline,
					t
					);
			de.setNodeName(connectionName);
			throw de;
		}
		finally
		{
			cursor.destroy();
		}
	}
	
	public static void
	setConnectionState(IData pipeline)
		throws DetailedServiceException
	{
		IDataCursor c = pipeline.getCursor();
		String connectionAlias = IDataUtil.getString(c, "connectionAlias");
		String connectionState = IDataUtil.getString(c, "connectionState");
		c.destroy();

		getManager();
		
		if (  null == connectionState )
		{
			DetailedServiceException de = DetailedServiceException.create(
				118,
				5024,
				new String[]{ 
					connectionAlias == null ? "<???>" : connectionAlias, 
					connectionState == null ? "<???>" : connectionState
				},
				pipeline
				);
			de.setNodeName(connectionAlias);
			throw de;
					
		}
		else if (connectionState.equals("enabled"))
		{
			try
			{
				ConnectionDataNode connectionDataNode  = getConnectionDataNode(connectionAlias);			
				// enable event
				getManager().notifyEvent(connectionDataNode, 4);
				synchronized(connectionDataNode.getConnectionResource()) 
				{
					connectionDataNode.enable();
					// Clear the stored error because the enable
					// was explicitly requested.
					connectionDataNode.setError(null);
				}

				
			}
			catch (DetailedException de)
			{
				DetailedServiceException dse = DetailedServiceException.create(
					118,
					5042,
					connectionAlias == null ? "<???>" : connectionAlias,
					pipeline,
					de
					);
				dse.setNodeName(connectionAlias);
				throw dse;
			}
		}

		else if (connectionState.equals("disabled"))
		{
			try
			{
				ConnectionDataNode connectionDataNode  = getConnectionDataNode(connectionAlias);			
				synchronized(connectionDataNode.getConnectionResource()) 
				{
					// Clear the stored error because the disable
					// was explicitly requested.
					connectionDataNode.setError(null);
					
					connectionDataNode.disable(true);
				}
				// shutdown event, then disable event
				getManager().notifyEvent(connectionDataNode, 6);
				getManager().notifyEvent(connectionDataNode, 5);
			}
			catch(DetailedException de)
			{
				DetailedServiceException dse = DetailedServiceException.create(
					118,
					5043,
					connectionAlias == null ? "<???>" : connectionAlias,
					pipeline,
					de
					);
				dse.setNodeName(connectionAlias);
				throw dse;			
			}
		}
		else if (connectionState.equals("shuttingdown"))
		{
			try
			{
				ConnectionDataNode connectionDataNode  = getConnectionDataNode(connectionAlias);			
				synchronized(connectionDataNode.getConnectionResource()) 
				{
					// Clear the stored error because the shutdown
					// was explicitly requested.
					connectionDataNode.setError(null);

					connectionDataNode.shutdown();
				}
			}
			catch(DetailedException de)
			{
				DetailedServiceException dse = DetailedServiceException.create(
					118,
					5044,
					connectionAlias == null ? "<???>" : connectionAlias,
					pipeline,
					de
					);
				dse.setNodeName(connectionAlias);
				throw dse;			
			}
		}
		else
		{
			DetailedServiceException de = DetailedServiceException.create(
				118,
				5024,
				new String[]{
					connectionAlias == null ? "<???>" : connectionAlias, 
					connectionState == null ? "<???>" : connectionState
				},
				pipeline
				);
			de.setNodeName(connectionAlias);
			throw de;
			
		}
	}

	
	/*
		Listing of all connection resource services
	*/
	/**
	 * listAllConnectionResources
	 * 
	 * @param	pipeline
	 * @return	none
	 * @exception	ServiceException
	 */
	public static void
	listAllConnectionResources(IData pipeline) throws ServiceException
	{
		IDataCursor cursor = pipeline.getCursor();
		String adapterType = IDataUtil.getString(cursor, "adapterType");
		String connectionType = IDataUtil.getString(cursor, "connectionType");		
	 
		if ( (adapterType == null) || (adapterType.length() == 0))
		{
			// if no adapter type, get all of connections
			IDataUtil.put(
				cursor,
				"connectionAliasList",
				getManager().getConnectionDataNodeNameList()
				);			
		}
		else if  ( (connectionType != null) && !(connectionType.length() == 0))
		{
			// if adapter type and connection type, get our connection aliases
			IDataUtil.put(
				cursor,
				"connnectionAliasList",
				getManager().getConnectionDataNodeNames(adapterType, connectionType)
				);			
		}
		else
		{
			// if only adapter type, add all of it's connection aliases
			// but parse for security
			boolean validateACL = 
				IDataUtil.getBoolean(
					cursor, 
					"validateACL"
					);
			if (validateACL)
			{	String[] allConns = 
					getManager().getConnectionDataNodeNameList(adapterType);
				ArrayList selectedConns = new ArrayList();
				// only check browse permission when there are connection names
				for (int i=0;
					  allConns != null
					   && i < allConns.length;
					   	i++)
				{
					if (allConns[i] != null 
						&& ACLManager.browseAcl(allConns[i]))
					{
						selectedConns.add(allConns[i]);
					}
				}
				String[] returnVal = null;
				if (selectedConns.size() > 0)
				{
					returnVal = new String[selectedConns.size()];
					returnVal = (String[])((String[])selectedConns.toArray(returnVal));
				}
				IDataUtil.put(
					cursor,
					"connnectionAliasList",
					returnVal
					);	
			}		
			else
			{
				IDataUtil.put(
					cursor,
					"connnectionAliasList",
					getManager().getConnectionDataNodeNameList(adapterType)
					);
			}		
		}
		cursor.destroy();
	}
	
	/**
	 * notifyEvent which takes the connection objects, provide notification to the jca
	 * resource adapter to perform certain tasks before WmART actually performs 
	 * internal work on resources
	 * 
	 * @param connectionDataNode - the connection node
	 * @param eventType - the type of event to notify
	 * @return none
	 * @throw DetailedException
	 * @see initCallBack, deleteCallBack and updateCallBack
	 */
	final public void 
	notifyEvent(ConnectionDataNode connectionDataNode, int eventType) throws DetailedException
	{
		ConnectionResource connectionResource = connectionDataNode.getConnectionResource();
		ManagedConnectionFactory managedConnectionFactory = 
			connectionResource.getManagedConnectionFactory();
		if (managedConnectionFactory instanceof WmManagedConnectionFactory)
		{
			WmManagedConnectionFactory wmcf = (WmManagedConnectionFactory)managedConnectionFactory;
			switch (eventType)
			{ 				
				// delete: a failure is only recorded so that bulk operations continue
				case 1:
					JournalLogger.logDebugPlus(
						5, 
						5523, 
						118, 
						new String[] {"DELETE", connectionDataNode.getNodeName()});
					try
					{
						wmcf.deleteCallBack();
					}
					catch(Throwable t)
					{
						DetailedException de = new DetailedException(
							118, 
							5066, 
							new String[] {"delete", "delete"},
							"com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",
							t
							);
						de.setNodeName(connectionDataNode.getNodeName());
						ErrorManager.put(de);
					}
					break;
				// disable
				case 5:
					JournalLogger.logDebugPlus(
						5, 
						5523, 
						118, 
						new String[] {"DISABLE", connectionDataNode.getNodeName()});
					try
					{
						wmcf.disableCallBack();
					}
					catch(Throwable t)
					{
						DetailedException de = new DetailedException(
							118, 
							5066, 
							new String[] {"disable", "disable"},
							"com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",
							t
							);
						de.setNodeName(connectionDataNode.getNodeName());
						ErrorManager.put(de);
					}
					break;
				// enable
				case 4:
					JournalLogger.logDebugPlus(
						5, 
						5523, 
						118,
						new String[] {"ENABLE", connectionDataNode.getNodeName()});
					try
					{
						wmcf.enableCallBack();
					}
					catch(Throwable t)
					{
						DetailedException de = 
							new DetailedException(
						118, 
						5068, 
						new String[] {"enable"},
						"com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",
						t
						);
						de.setNodeName(connectionDataNode.getNodeName());
						throw de;
					}
					break;
				// init
				 case 2:
					JournalLogger.logDebugPlus(
						5, 
						5523, 
						118, 
						new String[] {"INIT", connectionDataNode.getNodeName()});
					try
					{
						wmcf.initCallBack();
					}
					catch(Throwable t)
					{
						DetailedException de = new DetailedException(
							118, 
							5066, 
							new String[] {"init", "init"},
							"com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",
							t
							);
						de.setNodeName(connectionDataNode.getNodeName());
						ErrorManager.put(de);
					}
					break;
				// startup
				 case 3:
					JournalLogger.logDebugPlus(
						5, 
						5523, 
						118,
						new String[] {"STARTUP", connectionDataNode.getNodeName()});
					try
					{
						wmcf.startupCallBack();
					}
					catch(Throwable t)
					{
						DetailedException de = new DetailedException(
							118, 
							5068, 
							new String[] {"startup"},
							"com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",
							t
							);
						de.setNodeName(connectionDataNode.getNodeName());
						throw de;
					}
					break;
				// shutdown
				case 6:
					JournalLogger.logDebugPlus(
						5, 
						5523, 
						118,
						new String[] {"SHUTDOWN", connectionDataNode.getNodeName()});
					try
					{
						wmcf.shutdownCallBack();
					}
					catch(Throwable t)
					{
						DetailedException de = new DetailedException(
							118, 
							5066, 
							new String[] {"shutdown", "shutdown"},
							"com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",
							t
							);
						de.setNodeName(connectionDataNode.getNodeName());
						ErrorManager.put(de);
					}
					break;
				// update
				case 0:
					JournalLogger.logDebugPlus(
						5, 
						5523, 
						118, 
						new String[] {"UPDATE", connectionDataNode.getNodeName()});
					try
					{
						wmcf.updateCallBack();
					}
					catch(Throwable t)
					{
						DetailedException de = new DetailedException(
							118, 
							5068, 
							new String[] {"update"},
							"com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",
							t
							);
						de.setNodeName(connectionDataNode.getNodeName());
						throw de;
					}
					break;
				default:
					JournalLogger.logDebugPlus(
						5, 
						5523, 
						118,
						new String[] {"UNKNOWN", connectionDataNode.getNodeName()});
					DetailedException de = new DetailedException(
						118, 
						5067,
						new String[] {connectionDataNode.getNodeName()},
						"com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle"
						);
					ErrorManager.put(de);
					break;
			}
		}	
	}
	
	public static void test_getConnectionDataNodeNameList(IData pipeline) throws ServiceException
	{
		IDataCursor cursor = pipeline.getCursor();
		String adapterTypeName = IDataUtil.getString(cursor, "adapterTypeName");
		String connectionTypeName = IDataUtil.getString(cursor, "connectionTypeName");		
		String[] nodelist = getManager().getConnectionDataNodeNames(adapterTypeName, connectionTypeName);
		IDataUtil.put(cursor, "ConnectionDataNodeNameList", nodelist);
		cursor.destroy();
	}

	public static void test_getAdapterTypeConnectionDataNodeNames(IData pipeline) throws ServiceException
	{
		IDataCursor cursor = pipeline.getCursor();
		String adapterTypeName = IDataUtil.getString(cursor, "adapterTypeName");
		IData connectionNodeNames = getManager().getConnectionDataNodeNames(adapterTypeName);
		IDataUtil.put(cursor, "ConnectionDataNodeNames", connectionNodeNames);
		cursor.destroy();
	}
	
	public static void test_getAdapterTypeConnectionDataNodes(IData pipeline) throws ServiceException
	{
		IDataCursor cursor = pipeline.getCursor();
		String adapterTypeName = IDataUtil.getString(cursor, "adapterTypeName");
		HashMap connectionNodes = getManager().getConnectionDataNodes(adapterTypeName);
		IData connectionDetails = IDataFactory.create();
		IDataCursor connectionDetailsCursor = connectionDetails.getCursor();

		Iterator connectionTypes = connectionNodes.keySet().iterator();	
		while (connectionTypes.hasNext())
		{
			String connectionType = (String) connectionTypes.next();
			
			ArrayList connectionNodeList = (ArrayList) connectionNodes.get(connectionType);
			IData[] connectionInfo = new IData[connectionNodeList.size()];
			
			for (int i=0; i<connectionNodeList.size(); i++)
			{
				ConnectionDataNode node = (ConnectionDataNode) connectionNodeList.get(i);
				ConnectionResource resource = node.getConnectionResource();
				String state = ConnectionResource.getStateString(resource.getState());
   				connectionInfo[i] = 
   					IDataFactory.create(
   						new Object[][] { 
   							{"nodeName", node.getNSName().toString()}, 
   							{"connectionState", state}
   						});
			}				
			IDataUtil.put(connectionDetailsCursor, connectionType, connectionInfo);
		}
		connectionDetailsCursor.destroy();
		IDataUtil.put(cursor, "ConnectionDataNodes", connectionDetails);
		cursor.destroy();
	}
}
