package com.wm.pkg.art.ism;

import com.wm.pkg.art.error.DetailedException;
import com.wm.pkg.art.ns.AdapterServiceNode;
import com.wm.pkg.art.ns.ListenerManager;
import com.wm.pkg.art.ns.ListenerNode;
import com.wm.pkg.art.ns.NotificationNode;

/**
 * This forwarding class exposes administrative functions intended for
 * the ISM layer only.
 */
public class ISMNodeManager
{
	//****************************************************************************************
    // CLASS MEMBERS
	//****************************************************************************************
	
    /**
    * Node type ordinal for connections
    */
	public static final int CONNECT_NODE_TYPE = 0;
	
    /**
    * Node type ordinal for polling notifications
    */    
	public static final int POLLNOT_NODE_TYPE = 1;
	
    /**
    * Node type ordinal for listener notifications
    */    
	public static final int LISTNOT_NODE_TYPE = 2;
	
    /**
    * Node type ordinal for adapter services
    */    
	public static final int ADAPSVC_NODE_TYPE = 3;

    /**
    * Node type ordinal for listeners
    */    
	public static final int LISTENER_NODE_TYPE = 4;
	
    /**
    * Node status ordinal for nodes that have just been created
    */
	public static final int CREATED  = 0;
	
    /**
    * Node status ordinal for nodes that have just beeen deleted
    */
	public static final int DELETED = 1;
	
    /**
    * Node status ordinal for nodes that have been enabled
    */
	public static final int ENABLED = 2;

    /**
    * Node status ordinal for nodes that have been disabled
    */
	public static final int DISABLED = 3;
	
	//****************************************************************************************
    //
	//****************************************************************************************
    /**
    * Logs a status change for the named node to the debug journal.
    *
    * @param nodeName the node name
    * @param nodeType the node type
    * @param state the new node state
    */
	public static void statusChange( String nodeName , int nodeType , int state )
    {

		try{
			com.wm.pkg.art.log.ARTJLog.logDebugPlus(4 , 1850 , 114 ,
				new String[] {Integer.toString(state) ,
					nodeName , Integer.toString(nodeType)} );
		}catch(Throwable t){
			com.wm.pkg.art.error.ErrorManager.put(t, nodeName);
		}
     
    }

	
	
	//****************************************************************************************
    // CONNECTIONS
	//****************************************************************************************
    /**
    * <b>ismInternal</b>
    * <br><br>
    * Fetches the names of all active connections.
    *
    * @return an array of Strings containing the names of the active connections
    * @exception DetailedException Thrown if the lookup fails
    */
	public static String[] getConnectionNames() throws DetailedException
	{
		String[] connections = com.wm.pkg.art.ns.ConnectionDataNodeManager.getManager().getConnectionDataNodeNameList();
		
		return connections;
	}
	
	
	//****************************************************************************************
    //
	//****************************************************************************************
    /**
    * <b>ismInternal</b>
    * <br><br>
    * Fetches all of the active connections.
    *
    * @return an array of ISMConnections
    * @exception DetailedException Thrown if the lookup fails
    */
	public static com.wm.pkg.art.ism.ISMConnection[] getConnections() throws DetailedException
	{	
		String[] connectionNames = getConnectionNames();

		if(connectionNames != null && connectionNames.length > 0)
		{
			com.wm.pkg.art.ism.ISMConnection[] connections = new com.wm.pkg.art.ism.ISMConnection[connectionNames.length];
		
			for(int i = 0; i < connectionNames.length; i++)
			{
				connections[i] = getConnection(connectionNames[i]);
			}
			
			return connections;
		}
		
		return null;
	}		
			
	
	//****************************************************************************************
    //
	//****************************************************************************************
    /**
    * <b>ismInternal</b>
    * <br><br>
    * Fetches a named connection.
    *
    * @param name the name of the connection to be fetched
    * @return the ISMConnection
    * @exception DetailedException Thrown if the lookup fails
    */
	public static com.wm.pkg.art.ism.ISMConnection getConnection(String name) throws DetailedException
	{		
		com.wm.pkg.art.ns.ConnectionDataNode connectionDataNode = com.wm.pkg.art.ns.ConnectionDataNodeManager.getConnectionDataNode(name);
		
		com.wm.pkg.art.ism.ISMConnection connection = new ISMConnection(connectionDataNode);			
			
		return connection;
	}
			
	//****************************************************************************************
    // POLLING NOTIFICATIONS
	//****************************************************************************************

    /**
    * <b>ismInternal</b>
    * <br><br>
    * Fetches the names of all active polling notifications 
    *
    * @return an array of Strings containing the names of the active polling notifications
    * @exception DetailedException Thrown if the lookup fails
    */
	public static String[] getPollingNotificationNames() throws DetailedException
	{
		String[] names = com.wm.pkg.art.ns.NotificationManager.queryPollingNotifications();
		
		return names;
	}
	
	//****************************************************************************************
    //
	//****************************************************************************************
    /**
    * <b>ismInternal</b>
    * <br><br>
    * Fetches all of the active polling notifications.
    *
    * @return an array of ISMPollingNotifications
    * @exception DetailedException Thrown if the lookup fails
    */
	public static com.wm.pkg.art.ism.ISMPollingNotification[] getPollingNotifications() throws DetailedException
	{	
		String[] names = getPollingNotificationNames();

		if(names != null && names.length > 0)
		{
			com.wm.pkg.art.ism.ISMPollingNotification[] nodes = new com.wm.pkg.art.ism.ISMPollingNotification[names.length];
		
			for(int i = 0; i < names.length; i++)
			{
				nodes[i] = getPollingNotification(names[i]);
			}
			
			return nodes;
		}
		
		return null;
	}		
			
	//****************************************************************************************
    //
	//****************************************************************************************
    /**
    * <b>ismInternal</b>
    * <br><br>
    * Fetches a named polling notification.
    *
    * @param name the name of the polling notification to be fetched
    * @return the ISMPollingNotification
    * @exception DetailedException Thrown if the lookup fails
    */
	public static com.wm.pkg.art.ism.ISMPollingNotification getPollingNotification(String name) throws DetailedException
	{		
		NotificationNode node = com.wm.pkg.art.ns.NotificationManager.getManager().getNotificationNode(name);
		
		ISMPollingNotification notification = new ISMPollingNotification(node);			
			
		return notification;
	}

	//****************************************************************************************
    // LISTENER NOTIFICATIONS
	//****************************************************************************************
    /**
    * <b>ismInternal</b>
    * <br><br>
    * Fetches the names of all active listener notifications
    *
    * @return an array of Strings containing the names of the active listener notifications
    * @exception DetailedException Thrown if the lookup fails
    */
	public static String[] getListenerNotificationNames() throws DetailedException
	{
		String[] names = com.wm.pkg.art.ns.NotificationManager.queryListenerNotifications();
		
		return names;
	}

	//****************************************************************************************
    //
	//****************************************************************************************
    /**
    * <b>ismInternal</b>
    * <br><br>
    * Fetches all of the active listener notifications
    *
    * @return an array of ISMListenerNotifications
    * @exception DetailedException Thrown if the lookup fails
    */
	public static com.wm.pkg.art.ism.ISMListenerNotification[] getListenerNotifications() throws DetailedException
	{	
		String[] names = getListenerNotificationNames();
		
		if(names != null && names.length > 0)
		{
			com.wm.pkg.art.ism.ISMListenerNotification[] nodes = new com.wm.pkg.art.ism.ISMListenerNotification[names.length];
		
			for(int i = 0; i < names.length; i++)
			{
				nodes[i] = getListenerNotification(names[i]);
			}
			
			return nodes;
		}
		
		return null;
	}
	
	//****************************************************************************************
    //
	//****************************************************************************************
    /**
    * <b>ismInternal</b>
    * <br><br>
    * Fetches a named listener notification
    *
    * @param name the name of the listener notification to be fetched
    * @return the ISMListenerNotification
    * @exception DetailedException Thrown if the lookup fails
    */
	public static com.wm.pkg.art.ism.ISMListenerNotification getListenerNotification(String name) throws DetailedException
	{		
		NotificationNode node = com.wm.pkg.art.ns.NotificationManager.getManager().getNotificationNode(name);
		
		ISMListenerNotification notification = new ISMListenerNotification(node);			
			
		return notification;
	}
	
	//****************************************************************************************
	// ADAPTER SERVICES
	//****************************************************************************************
    /**
    * <b>ismInternal</b>
    * <br><br>
    * Fetches the names of all active adapter services
    *
    * @return an array of Strings containing the names of the active adapter services
    * @exception DetailedException Thrown if the lookup fails
    */
	public static String[] getAdapterServiceNames() throws DetailedException
	{
		String[] names = com.wm.pkg.art.ns.AdapterServiceManager.getManager().getAdapterServiceNames();
		
		return names;
	}

	//****************************************************************************************
    //
	//****************************************************************************************
    /**
    * <b>ismInternal</b>
    * <br><br>
    * Fetches all of the active adapter services
    *
    * @return an array of ISMAdapterService
    * @exception DetailedException Thrown if the lookup fails
    */
	public static ISMAdapterService[] getAdapterServices() throws DetailedException
	{	
		String[] names = getAdapterServiceNames();
		
		if(names != null && names.length > 0)
		{
			ISMAdapterService[] services = new ISMAdapterService[names.length];
		
			for(int i = 0; i < names.length; i++)
			{
				services[i] = getAdapterService(names[i]);
			}
			
			return services;
		}
		
		return null;
	}

	//****************************************************************************************
    //
	//****************************************************************************************
    /**
    * <b>ismInternal</b>
    * <br><br>
    * Fetches a named adapter service
    *
    * @param name the name of the adapter service to be fetched
    * @return the ISMAdapterService
    * @exception DetailedException Thrown if the lookup fails
    */
	public static ISMAdapterService getAdapterService(String name) throws DetailedException
	{		
		AdapterServiceNode dataNode = com.wm.pkg.art.ns.AdapterServiceManager.getManager().getAdapterServiceNode(name);
		
		ISMAdapterService service = new ISMAdapterService(dataNode);			
			
		return service;
	}

	//****************************************************************************************
	// LISTENERS
	//****************************************************************************************

	public static String[] getListenerNames() throws DetailedException
	{
		return ListenerManager.getListenerNames();
	}

	public static ISMListener[] getListeners() throws DetailedException
	{
		String[] listenerNames = getListenerNames();
		
		if(listenerNames!= null && listenerNames.length > 0)
		{
			ISMListener[] listeners = new ISMListener[listenerNames.length];
			
			for(int i = 0; i < listenerNames.length; i++)
			{
				listeners[i] = getListener(listenerNames[i]);
			}
			
			return listeners;
		}
		
		return null;
	}

	public static ISMListener getListener(String name) throws DetailedException
	{
		ListenerNode listenerNode =	ListenerManager.getManager().getListenerNode(name);
		
		ISMListener listener = new ISMListener(listenerNode);
		
		return listener;

	}

}
