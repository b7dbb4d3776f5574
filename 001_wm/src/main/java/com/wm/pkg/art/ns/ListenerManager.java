/*
 * Keeps a process-wide registry of adapter listener nodes keyed by full namespace name, and offers
 * static pipeline-driven operations to create, copy, rename, delete, query and reconfigure them. A
 * lazily created singleton holds the map: register and unregister add and remove nodes, while the
 * static service methods read inputs from an IData pipeline, find nodes through the singleton or
 * the server namespace, and write results back or throw DetailedServiceException. Listeners
 * registered before the server is running are also queued, and a thread started by the constructor
 * polls every three seconds until startup completes, then notifies and initialises each queued
 * node. When clustering is on, the singleton attaches a topology listener and a cache event
 * listener to the shared listener state cache.
 */
package com.wm.pkg.art.ns;

import com.wm.adk.WmAdapter;
import com.wm.adk.notification.WmNotification;
import com.wm.adk.notification.WmNotificationListener;
import com.wm.adk.util.AdapterUtil;
import com.wm.app.b2b.server.PackageManager;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.cache.CacheManagerUtil;
import com.wm.app.b2b.server.ns.NSDependencyManager;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.pkg.art.data.IDataExt;
import com.wm.pkg.art.deployment.AdapterTypeManager;
import com.wm.pkg.art.deployment.WmAdapterType;
import com.wm.pkg.art.error.DetailedException;
import com.wm.pkg.art.error.DetailedServiceException;
import com.wm.pkg.art.error.ErrorManager;
import com.wm.pkg.art.ism.ISMNodeManager;
import com.wm.pkg.art.isproxy.ClusterManager;
import com.wm.pkg.art.log.ARTJLog;
import com.wm.pkg.art.util.ClassHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.cluster.CacheCluster;
import net.sf.ehcache.cluster.ClusterScheme;
import net.sf.ehcache.cluster.ClusterTopologyListener;

/**
 * Singleton registry of listener nodes; it implements Runnable so that the constructor can start
 * the thread that waits for server startup.
 */
public class ListenerManager implements Runnable
{	private static final String REQ_CONN_CLASS = "com.wm.adk.notification.WmRequiresConnection";
	/**
	 * Set once by getManager under the class lock; the fast path in getManager reads it without
	 * locking.
	 */
	private static ListenerManager instance = null;
	/**
	 * Name of the Ehcache manager that holds the ListenerStateStore cache used only in clustered
	 * mode.
	 */
	private static final String CACHE_MANAGER_NAME = "SoftwareAG.IS.ART";

  /**
   * Double-checked creation: the outer null test skips the lock once the instance exists, and the
   * inner test stops two threads that both saw null from each building a manager, so the cluster
   * listeners are attached once.
   */
  public static ListenerManager getManager()
	{	if (instance == null)
			synchronized(ListenerManager.class)
			{	if (instance == null)
				{	instance = new ListenerManager();
					// The setting comes back as a string, so only the exact lower-case value
					// "true" turns on the cluster hooks.
					if (ClusterManager.getClusterEnabled().equals("true"))
					{	CacheManager cacheManager = CacheManagerUtil.getCacheManager(CACHE_MANAGER_NAME);
						Cache cache = cacheManager.getCache("ListenerStateStore");
						ClusterScheme scheme = ClusterScheme.TERRACOTTA;
						// The Terracotta cluster view lets the topology listener hear of cluster
						// members joining and leaving.
						CacheCluster cluster = cacheManager.getCluster(scheme);
						ClusterTopologyListener topologyListener = new ClusterAwareListenerNode.ClusterEventListener();
						cluster.addTopologyListener(topologyListener);
						// Track listener state changes made by other cluster members
						cache.getCacheEventNotificationService().registerListener(new ClusterAwareListenerNode.ListenerStateCacheEventListener());
					}
				}
			}
		return instance;
	}

	/**
	 * Non-null only from construction before server start until checkServerInit succeeds; register
	 * appends to it while it exists, and once it is set back to null, register no longer queues.
	 */
	ArrayList _preInitAddList = null;

  /**
   * When the server is already running, no queue is made and no thread starts, so register just
   * caches and initialises each node.
   */
  protected ListenerManager()
	{	// Listeners registered before the server is up are started later by run()
		if (!Server.isRunning())
		{	_preInitAddList = new ArrayList();
			new Thread(this).start();
		}
	}

  /**
   * Maps the full namespace name string to its ListenerNode; cacheNode, uncacheNode and
   * getListener lock on the map itself.
   */
  protected HashMap allNodes = new HashMap();

	/**
	 * A node whose name is already present replaces the earlier entry.
	 */
	protected void cacheNode(ListenerNode node)
	{	String name = node.getNSName().toString();
		synchronized (allNodes)
		{	allNodes.put(name, node);
		}
	}

	protected void uncacheNode(ListenerNode node)
	{	String name = node.getNSName().toString();
		synchronized (allNodes)
		{	allNodes.remove(name);
		}
	}

	/**
	 * Returns null for an unknown name; getListenerNode turns that case into an exception.
	 */
	public ListenerNode getListener(String nodeName)
	{	ListenerNode listen = null;
		synchronized (allNodes)
		{	listen = (ListenerNode) allNodes.get(nodeName);
		}
		return listen;
	}

  /**
   * Moves a listener to another connection node. It refuses unless the listener is disabled or
   * suspended, so nothing changes for a running listener; then it sets the connection name, calls
   * disable(false), saves the node and registers it again with NSDependencyManager.
   */
  public void updateListenerConnection(String listenerName, String connectionName) throws DetailedServiceException
  {
    ListenerNode listen = null;
	  try 
		{	listen = (ListenerNode) getListenerNode(listenerName);
	  } 
		catch(DetailedException e) 
		{	throw DetailedServiceException.create(e);	}

    //check and make sure the listener is either disabled or suspended.
    String state = listen.getExecState();
    // Case-insensitive match, so "Disabled" and "SUSPENDED" pass, while "enabled" is rejected.
    if (!state.equalsIgnoreCase("disabled") &&
        !state.equalsIgnoreCase("suspended"))
    {
			throw DetailedServiceException.create(115, 3268, listenerName);
    }

    //set the connection data node name.
    try
    {
      listen.setConnectionNodeName(connectionName);
    }
    catch (DetailedException e)
    {
			throw DetailedServiceException.create(e);
    }

    try
    {
      // A failure here is reported with the same error as a wrong state, and the caught
      // exception's own detail is not passed on.
      listen.disable(false);
    }
    catch (DetailedException e)
    {
			throw DetailedServiceException.create(115, 3268, listenerName);
    }


    //call save.
    listen.saveNode();
    //re-register.
    NSDependencyManager.current().register(listen);
  }

	/**
	 * Same lookup as getListener, but an unknown name throws DetailedException carrying that name,
	 * so callers can use the result without a null check.
	 */
	public ListenerNode getListenerNode(String nodeName) throws DetailedException
	{	ListenerNode ln = getListener(nodeName);
		if (ln == null)
		{	throw new DetailedException(115, 3214, new String[]{nodeName}, "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle");
		}
		return ln;
	}

  /**
   * Synchronized on the manager, as is checkServerInit, so a node cannot be queued while the queue
   * is being drained and cleared. A queued node is still cached and initialised at once; the queue
   * only marks it for the startup notification. A node whose getListener returns null is queued
   * but neither cached nor initialised.
   */
  public synchronized void register(ListenerNode node) throws DetailedException
	{	if (_preInitAddList != null)
		{	ARTJLog.logDebugPlus(1, 3711, 115, new String[]{node.getNSName().getFullName()} );
			_preInitAddList.add(node);
		}
    WmNotificationListener listen = node.getListener();
		// Add this listener to the internal cache of known listeners
		// regardless if it should start
		if (listen != null)
		{	cacheNode(node);
			// Call initialize() so that we can register
			// all its notifications
			listen.initialize();
			node.initExecState(true);
		}
	}

	/**
	 * Only an enabled, not suspended listener gets notifyEvent(6); a failure there is logged as a
	 * warning and the node is still cancelled and removed from the map.
	 */
	public void unregister(ListenerNode node) throws DetailedException
	{	WmNotificationListener listen = node.getListener();
		if(listen != null)
		{	if (node.getEnabledStatus() && !node.getSuspendStatus())
			{	try
				{	listen.notifyEvent(6);
				} catch (DetailedException ex)
				{	ARTJLog.logWarning(3717, 115, new String[]{node.getNSName().getFullName(), ex.getMessage()});
				}
			}
		}
		node.cancel();
		uncacheNode(node);
	}

	/**
	 * Returns false, leaving the queue alone, while the server is not yet running. Once it is
	 * running, each queued node in registration order gets notifyEvent(2) and initExecState(true);
	 * a node whose listener cannot be obtained has its error stored in ErrorManager under its name
	 * and is still initialised, and a failing notifyEvent is ignored. The queue is then dropped.
	 */
	synchronized boolean checkServerInit()
	{	if (!Server.isRunning())
			return false;
		for (int i = 0; i < _preInitAddList.size(); i++)
		{	ListenerNode node = (ListenerNode) _preInitAddList.get(i);
			WmNotificationListener list = null;
			try
			{	list = node.getListener();
			} catch (DetailedException e)
			{	ErrorManager.put(e, node.getNSName().toString());
			}
			if (list != null)
			{	try
				{	list.notifyEvent(2);
				} catch (DetailedException ex) { }
			}
			node.initExecState(true);
		}
		_preInitAddList = null;
		return true;
	}

	/**
	 * Runs on the thread the constructor starts: it retries checkServerInit every 3000 ms and ends
	 * after the first successful pass. An interrupt only cuts one sleep short.
	 */
	public void run()
	{	while (!checkServerInit())
		{	ARTJLog.logDebugPlus(2, 3709, 115);
			try
			{ Thread.sleep(3000); } catch (InterruptedException tie) {}
		}
	ARTJLog.logDebugPlus(1, 3710, 115);
  }

  /**
   * Reads listenerNodeName, packageName, listenerTypeName, listenerProperties, adapterTypeName and
   * connDataNodeName from the pipeline, checks the package and the name, then lets ListenerFactory
   * build the node and reports it to ISMNodeManager. The package is checked first, so a missing
   * package is reported even when the name is also null.
   */
  public static void createListener(IData pipeline) throws DetailedServiceException
  {	IDataCursor cursor = pipeline.getCursor();
	String nodeName = null;
	String packageName;
	String listenerClassName;
	String adapterTypeName;
	String connDataNodeName;
	IData nodeProperties;

	// A DetailedServiceException passes through unchanged, another DetailedException is wrapped,
	// and any other Throwable becomes error 3219 with the node name and message; the cursor is
	// destroyed on every path.
	try 
	{
		nodeName = IDataUtil.getString(cursor, "listenerNodeName");
		packageName = IDataUtil.getString( cursor, "packageName" );
		listenerClassName = IDataUtil.getString( cursor, "listenerTypeName" );
		nodeProperties = IDataUtil.getIData( cursor, "listenerProperties" );
		adapterTypeName = IDataUtil.getString( cursor, "adapterTypeName" );
		connDataNodeName = IDataUtil.getString( cursor, "connDataNodeName" );

		com.wm.app.b2b.server.Package pkg = PackageManager.getPackage(packageName);
		if (pkg == null)
		{
			throw DetailedServiceException.create(115, 3217, new String[]{nodeName, packageName}, pipeline);
		}

		if (nodeName == null)
		{
			throw DetailedServiceException.create(115, 3218, "null", pipeline);
		}
		else if (nodeName.equals("") || nodeName.indexOf(':') < 1)
		{ throw DetailedServiceException.create(115, 3218, nodeName, pipeline);}

		// validateName returns null for a valid name, otherwise a message that goes into the
		// error.
		String error = NSName.validateName(nodeName);
		if (error != null) {
			throw DetailedServiceException.create(115, 3219, new String[]{nodeName, error}, pipeline);
		}
		NSName nodeNSName = NSName.create(nodeName);

		ListenerFactory.createListener(pkg, nodeNSName, listenerClassName,
				adapterTypeName, connDataNodeName, nodeProperties, true);

		ISMNodeManager.statusChange(nodeName, 4, 0);
	} catch (DetailedServiceException de) 
	{	throw de;
	} catch (DetailedException e)
	{	throw DetailedServiceException.create(e);
	} catch (Throwable t)
	{	throw DetailedServiceException.create(115, 3219, new String[]{nodeName, t.getMessage()}, pipeline, t);
	} finally
	{	cursor.destroy();
	}
  }

	/**
	 * Copies the map's keys into an array sized from the map; the order follows HashMap iteration
	 * and is not sorted.
	 */
	public static String[] getListenerNames()
	{
		HashMap nodes = ListenerManager.getManager().allNodes;
		String[] names = new String[nodes.size()];
		String name;

		int i = 0;
		for(Iterator keys = nodes.keySet().iterator() ; keys.hasNext(); )
		{
			name = (String)keys.next();
			names[i] = name;
			i++;
		}
		return names;
	}

  /**
   * Builds one summary per listener of the given adapter type. A listener is skipped when its
   * restrictNotificationTypes list is non-empty, notificationTypeName is non-null and not in that
   * list; a null or empty list, or a null notificationTypeName, lets it through. Listeners whose
   * getListener throws, or whose exec state is null, are left out.
   */
  public static IData[] queryAllListeners(String typeName, String notificationTypeName)
  {
    HashMap nodes = ListenerManager.getManager().allNodes;
    Iterator nodeList = nodes.values().iterator();
    ArrayList listeners = new ArrayList();
    while(nodeList.hasNext())
    {
      ListenerNode listener = (ListenerNode)nodeList.next();
      if(!listener.getAdapterTypeName().equals(typeName))
        continue;
      try
      {
        WmNotificationListener notifListener = listener.getListener();
        ArrayList nList = new ArrayList();
        String[] nArray = notifListener.restrictNotificationTypes();
        if(nArray != null)
          nList.addAll(Arrays.asList(notifListener.restrictNotificationTypes()));
        if(nList.size() != 0 && notificationTypeName != null && !nList.contains(notificationTypeName))
          continue;
        List listNotifications = listener.getRegisteredNotifications();
        Iterator it = listNotifications.iterator();
        // Counts enabled notifications only; with three registered and two enabled,
        // numConfiguredNotifs is "3" and numEnabledNotifs is "2", both as strings.
        int enabledCount = 0;
        int i = 0;
        for(; it.hasNext(); i++)
        {
          WmNotification notification = (WmNotification)it.next();
          if(notification.enabled())
            enabledCount++;
        }

        IData data = IDataFactory.create(new Object[][] {
            new Object[] {
          "listenerNodeName", listener.getNSName()
        }, new Object[] {
          "packageName", listener.getPackage().getName()
        }, new Object[] {
          "listenerEnabled", listener.getExecState()
        }, new Object[] {
          "numConfiguredNotifs", Integer.toString(listNotifications.size())
        }, new Object[] {
          "numEnabledNotifs", Integer.toString(enabledCount)
        }, new Object[] {
          "lastError", notifListener.getLastErrorMessage()
        }, new Object[] {
          "primaryNodeMachineName", listener.getActiveNodeName()
        }
          });
        // The summary is built first and kept only when the exec state is non-null.
        if(listener.getExecState() != null)
          listeners.add(data);
      }
      catch(DetailedException de) {  }
    }

    return (IData[])(IData[])(listeners.toArray(new IData[listeners.size()]));
  }

	/**
	 * Describes each listener template class the adapter type declares: name, display name,
	 * description and whether it implements WmRequiresConnection. A non-null "locale" pipeline
	 * value overrides the client locale. An unknown adapter type, or one without an adapter,
	 * returns without setting listenerTemplateList; any exception, including a missing
	 * adapterTypeName or a class that cannot load, becomes error 3220.
	 */
	public static void queryListenerTemplatesSupported(IData pipeline) throws DetailedServiceException
	{
		IDataCursor cursor = pipeline.getCursor();
		String adapterTypeName = null;
		try
		{
			Locale locale = AdapterUtil.getClientLocale();
			adapterTypeName = IDataUtil.getString(cursor, "adapterTypeName");
			if (cursor.first("locale")) {
				Object obj = cursor.getValue();
				locale = (obj != null ? (Locale) obj : locale);
			}
			if (adapterTypeName == null) {
				throw DetailedServiceException.create(115, 3239, "adapterTypeName", pipeline);
			}
			WmAdapterType adapterType = (WmAdapterType)AdapterTypeManager.getAdapterType(adapterTypeName);
			WmAdapter adapter = adapterType == null ? null : adapterType.getAdapter();
			if (adapterType == null || adapter == null) {
				return;
			}
			String lt[] = adapterType.getListenerTemplateClassNames();
			IData l2[] = new IData[lt.length];
			ClassLoader loader = adapterType.getClassLoader();
			// Both classes come through the adapter type's class loader, so isAssignableFrom
			// compares classes from the same loader.
			Class classReqConn = Class.forName(REQ_CONN_CLASS, true, loader);
			for (int i = 0; i < l2.length; i++) {
				String template = lt[i];
				Class classListen = Class.forName(template, true, loader);
				boolean reqConn = classReqConn.isAssignableFrom(classListen);
				String desc;
				try {
					String desckey = template + ".DESCRIPTION";
					// The resource key is the class name plus ".DESCRIPTION"; if lookup fails the
					// description is empty, while a failed ".DISPLAYNAME" lookup falls back to the
					// class name.
					desc = adapter.getAdapterResourceBundleManager().getStringResource(desckey, locale);
				} catch (Exception e) {
					desc = "";
				}
				String dname;
				try {
					String dnamekey = template + ".DISPLAYNAME";
					dname = adapter.getAdapterResourceBundleManager().getStringResource(dnamekey, locale);
				} catch (Exception e) {
					dname = template;
				}
				l2[i] = IDataFactory.create(new Object[][] {
						new Object[] { "listenerTypeName", template },
						new Object[] { "displayName", dname },
						new Object[] { "requiresConnection", reqConn ? "true" : "false" },
						new Object[] { "description", desc }
					});
			}
			IDataUtil.put(cursor, "listenerTemplateList", l2);
		} catch (Throwable t) {
			throw DetailedServiceException.create(115, 3220, adapterTypeName, pipeline, t);
		} finally {
			cursor.destroy();
		}
	}

	/**
	 * Copies four stored node fields, the enabled and suspended flags as Booleans and the listener
	 * properties into the pipeline. An unknown nodeName arrives as the lookup's DetailedException,
	 * wrapped; any other failure becomes error 3221.
	 */
	public static void queryListenerProperties(IData pipeline) throws DetailedServiceException
	{	String nodeName = null;
		try
		{	nodeName = (String) IDataExt.get(pipeline, "nodeName");
			ListenerNode node = getManager().getListenerNode(nodeName);
			IData nodeData = node.nodePropertiesToIData();
			IDataExt.copy(nodeData, pipeline, "connDataNodeName");
			IDataExt.copy(nodeData, pipeline, "listenerClassName");
			IDataExt.copy(nodeData, pipeline, "listenerNodeVersion");
			IDataExt.copy(nodeData, pipeline, "adapterTypeName");
			IDataExt.set(pipeline, "listenerEnabled", new Boolean(node.getEnabledStatus()));
			IDataExt.set(pipeline, "listenerSuspended", new Boolean(node.getSuspendStatus()));
			IDataExt.set(pipeline, "listenerProperties", node.getListenerProperties());
		} catch (DetailedException e)
		{	throw DetailedServiceException.create(e);
		} catch (Throwable t)
		{	throw DetailedServiceException.create(115, 3221, nodeName, pipeline, t);
		}
	}

	/**
	 * Applies the new properties to both the node and its listener instance, then calls
	 * notifyEvent(0). If that throws, the old properties are put back on the node and the listener
	 * before the error is rethrown. Every failure, an unknown node included, is reported as error
	 * 3223 with the message.
	 */
	public static void updateListenerProperties(IData pipeline) throws DetailedServiceException
	{	String nodeName = null;
		IDataCursor cursor = pipeline.getCursor();
		try
		{	nodeName = IDataUtil.getString(cursor, "nodeName");
			IData nodeProperties = IDataUtil.getIData(cursor, "listenerProperties");
			ListenerNode node = getManager().getListenerNode(nodeName);
			IData oldNodeProperties = node.getListenerProperties();
			node.setListenerProperties(nodeProperties);
			// before notification
			WmNotificationListener listener = node.getListener();
			ClassHelper.setDataNodeProperties(listener, nodeProperties);
			// error handling	
			try
			{	listener.notifyEvent(0);
			} catch (Exception ex)
			{	// then reset the property
				node.setListenerProperties(oldNodeProperties);
				WmNotificationListener oldListener = node.getListener();
				ClassHelper.setDataNodeProperties(oldListener, oldNodeProperties);	
				// now rethrow the error
				throw ex;
			}
		} catch (Throwable t)
		{	throw DetailedServiceException.create(115, 3223, new String[]{nodeName, t.getMessage()}, pipeline, t);
		} finally 
		{	cursor.destroy();
		}
	}

	/**
	 * Finds the node through the server namespace, not the manager's map, calls notifyEvent(1) on
	 * its listener, deletes it through the wm.server.ns deleteNode service and updates
	 * ISMNodeManager. A missing listenerNodeName returns with no action; a node that is not a
	 * ListenerNode fails the cast and is reported as error 3225.
	 */
	public static void deleteAdapterListener(IData pipeline) throws DetailedServiceException
	{	String nodeName = null;
		try
		{	nodeName  = (String) IDataExt.get(pipeline, "listenerNodeName");
			if (nodeName == null)
				return;
			NSName nodeNSName = NSName.create(nodeName);
			Namespace ns = Namespace.current();
			NSNode node = ns.getNode(nodeNSName);
			if (node == null)
			{	throw DetailedServiceException.create(115, 3214, nodeName, pipeline);
			}
			ListenerNode listen = (ListenerNode) node;
			// Notify the listener of the deletion		
			WmNotificationListener listener = listen.getListener();
			listener.notifyEvent(1);
			// Call into WmNSService to delete the listener
			Service.doInvoke("wm.server.ns", "deleteNode", listen.getValues());
			// Remove entry from the ISM
			ISMNodeManager.statusChange(nodeName, 4, 1);
		} catch (DetailedServiceException e)
		{	throw e;
		} catch (Throwable t)
		{	throw DetailedServiceException.create(115, 3225, new String[]{nodeName, t.getMessage()}, pipeline, t);
		}
	}

	/**
	 * Each missing input among nodeName, newNodeName, newPublishableDocumentName and newPkg gets
	 * its own error. The copy is made by passing the source node's class, properties, adapter type
	 * and connection, with the new name and package, to createListener, so it goes through the
	 * same checks as a fresh create.
	 */
	public static void copyAdapterListener(IData pipeline) throws DetailedServiceException
	{	IDataCursor cursor = pipeline.getCursor();
    String nodeName = null;
		try
		{	nodeName = IDataUtil.getString(cursor, "nodeName");
			if (nodeName == null)
				throw DetailedServiceException.create(115, 3227, pipeline);
			String newNodeName = IDataUtil.getString(cursor, "newNodeName");
			if (newNodeName == null)
				throw DetailedServiceException.create(115, 3228, nodeName, pipeline);
			String newPublishableDocumentName = IDataUtil.getString(cursor, "newPublishableDocumentName");
			if (newPublishableDocumentName == null)
				throw DetailedServiceException.create(115, 3229, nodeName, pipeline);
			String newPkg = IDataUtil.getString(cursor, "newPkg");
			if (newPkg == null)
				throw DetailedServiceException.create(115, 3230, nodeName, pipeline);

			NSName nodeNSName1 = NSName.create(nodeName);
			NSName nodeNSName2 = NSName.create(newNodeName);
			Namespace ns = Namespace.current();
			NSNode node1 = ns.getNode(nodeNSName1);
			// take care of old node
			if (node1 == null)
				throw DetailedServiceException.create(115, 3231, new String[]{nodeName, newNodeName}, pipeline);
			ListenerNode listen = (ListenerNode) node1;

			// clone new node values and verify
			com.wm.app.b2b.server.Package pkg = PackageManager.getPackage(newPkg);
			// Refuses when the new name already exists in the target package.
			if (ARTNSNodeUtil.ARTnodeExists(pkg, nodeNSName2))
				throw DetailedServiceException.create(115, 3232, new String[]{nodeName, newNodeName}, pipeline);
			// create data node with new values
			Object[][] oaa =
			{
				new Object[]{ "listenerNodeName", newNodeName},
				new Object[]{ "packageName", newPkg },
				new Object[]{ "listenerTypeName", listen.getListenerClassName() },
				new Object[]{ "listenerProperties", listen.getListenerProperties() },
				new Object[]{ "adapterTypeName", listen.getAdapterTypeName() },
				new Object[]{ "connDataNodeName", listen.getConnectionDataNodeName() },
			};
			// call create; it also adds the entry to the ISM
			createListener(IDataFactory.create(oaa));

		} catch (DetailedServiceException e) {
			throw e;
		} catch (Throwable t) {
			throw DetailedServiceException.create(115, 3226, new String[]{nodeName, t.getMessage()}, pipeline, t);
		} finally {
			cursor.destroy();
		}
	}

	/**
	 * Renames by copy then delete: it saves the old node's extended status and enabled and
	 * suspended flags, copies it to newNodeName, deletes the old node, then looks the new name up
	 * in the manager and restores the saved values. That final lookup throws if the copy is not in
	 * the manager's map.
	 */
	public static void renameAdapterListener(IData pipeline) throws DetailedServiceException
	{	IDataCursor cursor = pipeline.getCursor();
		String nodeName = null;
		try
		{
            nodeName = IDataUtil.getString(cursor, "nodeName");
            // Cache new node name
            String newNodeName = IDataUtil.getString(cursor, "newNodeName");
            ListenerNode listen = ListenerManager.getManager().getListenerNode(nodeName);
            // copy extended status and execution values
            IData extstat = listen.getExtendedStatus();
            boolean enabled = listen.getEnabledStatus();
            boolean suspended = listen.getSuspendStatus();
            copyAdapterListener(pipeline);
            // deleteAdapterListener reads the name from listenerNodeName, not nodeName, so the old
            // name is put under that key.
            IDataUtil.put(cursor, "listenerNodeName", nodeName);
            deleteAdapterListener(pipeline);
            listen = ListenerManager.getManager().getListenerNode(newNodeName);
            if (extstat != null)
                listen.setExtendedStatus(extstat);
            listen.setEnabledStatus(enabled);
            listen.setSuspendStatus(suspended);
		} 
		catch (DetailedServiceException de) 
		{ 
			throw de; 
		}
		catch (DetailedException e)
		{	throw DetailedServiceException.create(e);
		} 
		catch (Throwable t)
		{	throw DetailedServiceException.create(115, 3235, new String[]{nodeName, t.getMessage()}, pipeline, t);
		} 
		finally
		{	cursor.destroy();
		}
	}

	/**
	 * Gives one entry per cached listener, keyed by full name, holding its statistics; with no
	 * listeners the listenerStatistics document is empty.
	 */
	public static void queryAllListenerStatistics(IData pipeline) throws DetailedServiceException
	{
		// Collect the statistics of all listeners
		HashMap allNodes = ListenerManager.getManager().allNodes;
		IData listenerStatistics = IDataFactory.create();
		IDataExt listStatData = new IDataExt(listenerStatistics);

		for (Iterator nodeIterator = allNodes.keySet().iterator(); nodeIterator.hasNext(); )
		{
			// Get the nodeName of the listener
			String nodeName = (String)nodeIterator.next();

			// Get the statistics data for the node and place it in the result
			ListenerNode node = (ListenerNode)allNodes.get(nodeName);
			listStatData.set(nodeName, node.getStatisticData());
		}

		// Place the idata containing the statistics into the outgoing pipeline
		IDataExt.set(pipeline, "listenerStatistics", listenerStatistics);
	}

	/**
	 * Looks the name up in the namespace, so any node type resolves: nodeStatistics is added only
	 * for a ListenerNode, while nodeData is added for every node found.
	 */
	public static void queryListenerStatistics(IData pipeline) throws DetailedServiceException
	{
		IDataCursor pipelineCursor = pipeline.getCursor();

		// Get the node name
		String nodeName = IDataUtil.getString(pipelineCursor, "listenerNodeName");

		// find the node
		Namespace ns = Namespace.current();
		NSNode node = ns.getNode(nodeName);

		// if not found then return an exception
		if (node == null)
		{	throw DetailedServiceException.create(115, 3236, nodeName, pipeline);
		}

		// if found then place the node idata and node statistics data
		if (node instanceof ListenerNode)
		{
			ListenerNode listenerNode = (ListenerNode)node;
			IDataUtil.put(pipelineCursor, "nodeStatistics", listenerNode.getStatisticData());
		}

		IDataUtil.put(pipelineCursor, "nodeData", node.getValues());
		pipelineCursor.destroy();
	}
	
	/**
	 * Returns true as soon as a cached listener's connection node name equals connectionAlias, and
	 * false when none matches or the map is empty.
	 */
	static boolean isConnectionUsed(String adapterTypeName, String connectionAlias)
	{
		Iterator it = ListenerManager.getManager().allNodes.values().iterator();
		while (it.hasNext())
		{
			ListenerNode node = (ListenerNode)it.next();
			if(connectionAlias.equals(node.getConnectionDataNodeName())) {
				return true;
			}
		}
				
		return false;
	}
	
}
