package com.wm.pkg.art.ns;

import com.wm.adk.notification.WmListenerNotification;
import com.wm.adk.notification.WmNotification;
import com.wm.adk.notification.WmNotificationListener;
import com.wm.adk.notification.WmRequiresConnection;
import com.wm.adk.util.DebugUtil;
import com.wm.app.b2b.server.PackageManager;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.ThreadManager;
import com.wm.app.b2b.server.ns.NSDependencyManager;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSReference;
import com.wm.lang.ns.NSType;
import com.wm.pkg.art.data.IDataExt;
import com.wm.pkg.art.deployment.AdapterType;
import com.wm.pkg.art.deployment.AdapterTypeManager;
import com.wm.pkg.art.error.DetailedException;
import com.wm.pkg.art.error.ErrorManager;
import com.wm.pkg.art.ism.ISMNodeManager;
import com.wm.pkg.art.util.ClassHelper;
import com.wm.pkg.art.util.PackagesMonitor;
import com.wm.util.Values;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * A namespace node that keeps listener settings and notification order in one IData and tracks the
 * runtime state through a state handler.
 */
public class ListenerNode extends ARTNSNode 
{
	/** the property key for the adapter type runtime settable properties  */	
	public static final String PROPERTIES_KEY					= "listenerProperties";
	/** the property key for the listener class */	
	public static final String LISTENER_CLASS_NAME_KEY			= "listenerClassName";
	/** the property key for the adapter type name */
	public static final String ADAPTER_TYPE_NAME_KEY			= "adapterTypeName";
	/** the property key for the connection data node name */
	public static final String CONN_DATA_NODE_NAME_KEY			= "connDataNodeName";
	/** the property key for the enabled status */
	public static final String ENABLED_STATUS_KEY				= "listenerEnabled";
	/** the property key for the runtime suspended state */
	public static final String SUSPEND_STATUS_KEY				= "listenerSuspended";
	/** the property key for the extended status */
	public static final String EXTENDED_STATUS_KEY				= "extendedStatus";
	/** the property key for the registered notifications and their packages */
    public static final String NOTIFICATION_ORDER_KEY			= "notificationOrder";
    /** notification name */
    public static final String NOTIFICATION_NAME				= "notificationName";
    /** package name */
    public static final String PACKAGE_NAME						= "packageName";
    /** notification order */
    public static final String NOTIFICATION_ORDER				= "notificationOrder";

	/** the node type */
	public static final String LISTENER_NODE_TYPE_NAME			= "AdapterRuntimeListener";	
	public static final NSType LISTENER_NODE_TYPE				= NSType.create(LISTENER_NODE_TYPE_NAME);
	
	public static final String VERSION_KEY                      = "listenerNodeVersion";
	
	/** the property key for the maximum number of retries of a connection failure */
	private static final String RETRY_MAX_FAILURES = "retryLimit";
	/** the property key for the number of seconds between retries of a connection failure */
	private static final String SECONDS_BETWEEN_RETRIES = "retryBackoffTimeout";
	protected static final String THREAD_CONFIGURATION = "threadConfiguration";
	protected static final String DEFAULT_THREAD_CONFIGURATION = "singleThread";
	protected static final String THREAD_COUNT = "threadCount";
	protected static final Integer DEFAULT_THREAD_COUNT = 1;
	protected static int VERSION_VALUE = 0;
	/** statuses **/
	public static final String STATE_ENABLED = "enabled";
	public static final String STATE_DISABLED = "disabled";
    public static final String STATE_FAILED = "failed";
    public static final String STATE_ENABLE_PENDING = "enablePending";
    public static final String STATE_DISABLE_PENDING = "disablePending";
    public static final String STATE_SUSPENDED = "suspended";
    public static final String STATE_SUSPEND_PENDING = "suspendPending";
    public static final String STATE_RESUMED = "resumed";
	
	
	public final static int DEFAULT_RETRY_MAX_FAILURES = 5; //default is (5) times
	public final static int DEFAULT_SECONDS_BETWEEN_RETRIES = 10; //default is (10) seconds
	/**
	 * The adapter type.
	 */
	protected AdapterType adapterType = null;
	
	/**
	 * The IData containing the node's properties.
	 */
	protected IData data = null;

	/**
	 * The WmNotification Listener
	 */
	protected WmNotificationListener _listener = null;

	protected String _execState;

	/**
	 * Create a WmListenerNode.
	 * 
	 * @param values the Values representing this node
	 */
	ListenerNode(Namespace context, Values values) {
		super(context,values);
        data = IDataFactory.create();        
        IDataExt.set(data, RETRY_MAX_FAILURES, new Integer(DEFAULT_RETRY_MAX_FAILURES));
		IDataExt.set(data, SECONDS_BETWEEN_RETRIES, new Integer(DEFAULT_SECONDS_BETWEEN_RETRIES));

	}

	ListenerNode(Namespace context, NSPackage pkg, NSName name) {
		super(context, pkg, name);
        data = IDataFactory.create();        
        IDataExt.set(data, RETRY_MAX_FAILURES, new Integer(DEFAULT_RETRY_MAX_FAILURES));
		IDataExt.set(data, SECONDS_BETWEEN_RETRIES, new Integer(DEFAULT_SECONDS_BETWEEN_RETRIES));

	}
	
	/**
	 * Get the Connection Data Node Name property. 
	 * 
	 * @return the Connection Data Node Name as a String or null
	 */
	public synchronized String  getConnectionDataNodeName() {
		return (String)IDataExt.get(data, CONN_DATA_NODE_NAME_KEY);
	}

	/**
	 * Get the Listener ClassName property. 
	 * 
	 * @return the Listener's ClassName as a String
	 */
	public synchronized String  getListenerClassName() {
		return (String)IDataExt.get(data, LISTENER_CLASS_NAME_KEY);
	}
			
	/**
	 * Get the Listener. If the Listener does not exist create it.
	 * 
	 * @return the WmNotificationListener associated with the ListenerNode
	 */
	public synchronized WmNotificationListener getListener() throws DetailedException
	{
		// if listener is not set create it
		if (_listener == null) {
			String className = getListenerClassName();
			if (className == null) {
				throw new DetailedException(115, 3237, 
											new String[]{getNSName().getFullName()},  "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle");
			} else {
				try {
					_listener = getAdapterType().createListener(className);
					_listener.initListenerNodeProperties(this);
				
				} catch (Throwable t) {
					// any problems create the listener should be reported as an Exception
					if (t instanceof DetailedException) throw (DetailedException)t;
					
					String excMessage = t.getMessage();
					if (excMessage == null) excMessage = t.toString();
					
					throw new DetailedException(115, 3209, 
												new String[]{getNSName().getFullName(), excMessage}, 
												"com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle", t); 
				}
				IData listenerProperties = (IData)IDataExt.get(data, PROPERTIES_KEY);
				if (listenerProperties != null)
					ClassHelper.setDataNodeProperties(_listener, listenerProperties);				
			}	
		}
		return _listener;
	}
	
	
	/**
	 * This never creates the listener. Before it exists, an empty IData is returned.
	 */
	public IData getStatisticData()
	{
		IData retData;
		
		if (_listener == null) {
			retData = IDataFactory.create();
		} else {
			retData = _listener.getStatistics().getData();
		}
		
		return retData;
	}
	
	/** 
	 * @see com.wm.pkg.art.ns.ARTNSNode#getIRTNodeType()
	 */
	public NSType getIRTNodeType()
	{
		return LISTENER_NODE_TYPE;
	}

	/** 
	 * @see com.wm.pkg.art.ns.ARTNSNode#setNodePropertiesFromIData(com.wm.data.IData)
	 */
	protected synchronized void setNodePropertiesFromIData(IData idata)
	{
		// This replaces the property set as a whole. Retry defaults are re-added only when they
		// are absent, so stored values survive.
		data = idata;
		IDataExt dext = new IDataExt(data);
		//set default retry values if not already set
		if(dext.get(RETRY_MAX_FAILURES)==null) {
			dext.set(RETRY_MAX_FAILURES, new Integer(DEFAULT_RETRY_MAX_FAILURES));
	    }
	    if(dext.get(SECONDS_BETWEEN_RETRIES)==null) {
	    	dext.set(SECONDS_BETWEEN_RETRIES, new Integer(DEFAULT_SECONDS_BETWEEN_RETRIES));
	    }
	    
	    // The state handler exists only once properties have been loaded. Every state call depends
	    // on this, and each reload starts a fresh, uninitialized state.
	    stateHandler = new ListenerStateHandler();
	}
	
	/**
	 * @see com.wm.pkg.art.ns.ARTNSNode#nodePropertiesToIData()
	 */
	protected synchronized IData nodePropertiesToIData()
	{	
	    Object obj = IDataExt.get(data, VERSION_KEY);
	    if(obj==null) {
		    IDataExt.set(data, VERSION_KEY, new Integer(VERSION_VALUE));		    	
	    }
		return data;
	}
	
	/**
	 * Get the other NSNodes that this node is dependent upon. 
	 * Each listener node has a property which points to the connection node.
	 * 
	 * @return an array of NSReferences to nodes on which this node is dependent.
	 */
	public NSReference[] getDependencies()
	{
		NSReference[] refs;
		String connDataNodeName = getConnectionDataNodeName();
		if (connDataNodeName == null)
			refs = super.getDependencies();
		else {
			refs = new NSReference[1];
            refs[0] = new NSReference(NSName.create(connDataNodeName), "Connection Node");
		}
		return refs;
	}
	
	/**
	 * There is no notification for a listener node as of now.
	 * 
	 * @return false
	 */
	public synchronized boolean nodeChanged( NSName oldName, NSName newName )
	{
		return false;
	}
	
	/**
	 * Registration errors are dropped. State is initialized only once, without cluster data, so an
	 * enabled node starts in enablePending here.
	 */
	public boolean register()
	{		
        try{ ListenerManager.getManager().register(this); }
        catch(DetailedException ex){
        }
        
        if (!stateHandler.getListenerState().isInitialized()) {
        	initExecState(false);
        }
		return true;
	}
	
	/**
	 * The node is uncached even when unregistering fails.
	 */
	public boolean unregister()
	{
        try {ListenerManager.getManager().unregister(this); }
        catch(DetailedException ex) { }
        
        ListenerManager.getManager().uncacheNode(this);
	        
        return true;
	}
	
	/**
	 * Get the adapter type name the listener is using. 
	 * 
	 * @return the listener's adapter type name
	 */ 
   public synchronized String getAdapterTypeName()
	{
		return (String)IDataExt.get(data, ADAPTER_TYPE_NAME_KEY);
	}
	
	/**
	 * Get the Adapter Type that this listener node uses.
	 * 
	 * @return the Adapter Type (or null if none found)
	 */
	AdapterType getAdapterType()
	{
		// The lookup is repeated under the node lock, so concurrent callers store only one result.
		if (adapterType == null) {
			synchronized (this) {
				if (adapterType == null) {
					String adapterTypeName = getAdapterTypeName();
					adapterType = AdapterTypeManager.getAdapterType(adapterTypeName);
				}
			}
		}
		
		return adapterType;
	}
	
	public void initExecState(boolean clusterConfigSynced) {
		stateHandler.initializeState(clusterConfigSynced);
	}
	
	/**
	 * These overloads drop any DetailedException from the state change.
	 */
	public void enable() {
		try {
			enable(false);
		} catch (DetailedException e) {
		}
	}
	
	public void disable() {
		try {
			disable(false);
		} catch (DetailedException e) {
		}
	}
	
	public void enable(boolean broadcastChange) throws DetailedException {
		stateHandler.doEnable(broadcastChange);
	}
	
	public void enableCompleted() {
		stateHandler.markEnableCompleted();
	}
	
	public void execCompleted() {
		stateHandler.markExecCompleted();
	}
	
	public void disable(boolean broadcastChange) throws DetailedException {
		stateHandler.doDisable(broadcastChange);
	}
	
	public void suspend(boolean broadcastChange) throws DetailedException {		
		stateHandler.doSuspend(broadcastChange);
	}
	
	public void resume(boolean broadcastChange) throws DetailedException {
		stateHandler.doResume(broadcastChange);
	}
	
	public void forceDisable() {
		stateHandler.forceDisable();
	}
	
	/** 
	 * Set the enabled status of a listener node.
	 * 	 
	 *@param currentEnabledStatus - true or false
	 */
	public synchronized void setEnabledStatus(boolean currentEnabledStatus) throws DetailedException
	{
		// The flag is persisted before the status change is reported.
		IDataExt.set(data, ENABLED_STATUS_KEY, new Boolean(currentEnabledStatus));
		ARTNSNodeUtil.saveNode(this);
		ISMNodeManager.statusChange(getNSName().getFullName(), 4,
				currentEnabledStatus ? 2 : 3);
	}

	/** 
	 * Set the suspended status of a listener node.
	 * 	 
	 *@param suspendStatus - true or false
	 */
	public synchronized void setSuspendStatus(boolean suspendStatus) throws DetailedException
	{
		IDataExt.set(data, SUSPEND_STATUS_KEY, new Boolean(suspendStatus));
		ARTNSNodeUtil.saveNode(this);
		// This reports the same codes as setEnabledStatus, but inverted: suspended reports 3, just
		// as disabled does.
		ISMNodeManager.statusChange(getNSName().getFullName(), 4,
				suspendStatus ? 3 : 2);
	}
	
	/** 
	 * Get the enabled status of a listener node. The enabled status is a boolean value, a 
	 * node is either enabled or disabled.
	 * 
	 * @return true if the node is enabled and false if not.
	 */
	public synchronized boolean getEnabledStatus()
	{
		// Unlike getSuspendStatus there is no default, so the enabled key must have been set
		// before this is called.
		Boolean enabled = (Boolean)IDataExt.get(data, ENABLED_STATUS_KEY);
		return enabled.booleanValue();
	}

	/** 
	 * Get the suspended status of a listener node. The enabled status is a boolean value, a 
	 * node is either suspended or not.	 
	 * 
	 * @return true if the node is suspended and false if not.
	 * Its preferred use is to check before enabling the listener.
	 */
	public synchronized boolean getSuspendStatus()
	{
		Boolean suspended = (Boolean)IDataExt.get(data, SUSPEND_STATUS_KEY);
		if (suspended == null) return false; //default is not suspended
		return suspended.booleanValue();
	}

	public String getExecState() {
	    return stateHandler.getListenerLocalState().get();	
	}

	public ListenerState getListenerState() {
	    return stateHandler.getListenerState();	
	}	
	
	/**
	 * Side-effecting setAsDisabled method
	 * Use for synchronous disabling of node.
	 * Caution: This will enforce local disabling of node.
	 */
	public void setAsDisabled() throws DetailedException{
		setEnabledStatus(false);
		stateHandler.setLocalState(STATE_DISABLED);
	}	
	
	/**
	 * The state is set to enablePending before the listener thread starts, and enableCompleted
	 * later moves it to enabled. Any failure while creating or starting the listener marks the
	 * node failed and records the error.
	 */
	public void exec() {
		try {
		        stateHandler.setLocalState(STATE_ENABLE_PENDING);
				ThreadManager.runTarget(getListener());
		} catch(Exception de) {
			stateHandler.setLocalState(STATE_FAILED);
			ErrorManager.put(de, getNSName().getFullName());
        }

    }
		
	/**
	 * The cancel flag is set only after interrupt returns. If the listener cannot be obtained, the
	 * flag stays unchanged.
	 */
	void cancel() {
        try {
       	      getListener().interrupt();
       	      _cancelPending = true;
		} catch(DetailedException de) {
			//Not Enabled, ignore
		}
	}

	public void resetCancel(){
		_cancelPending = false;
	}
	
	public boolean isCancelled(){
		return _cancelPending;
	}
	private boolean _cancelPending = false;

    public String getActiveNodeName() {
		return stateHandler.getListenerState().getActiveNodeName();
	}

	/** 
	 * Set the Extended Status property of the Listener.
	 * This should be a key/value pair that describes the state of
	 * the adapter.	 
	 *@param extendedStatus - the extended status
	 */
	public synchronized void setExtendedStatus(IData extendedStatus) throws DetailedException  
	{
		IDataExt.set(data, EXTENDED_STATUS_KEY, extendedStatus);
		ARTNSNodeUtil.saveNode(this);
	}
	
	/** 
	 * Get the Extended Status property of the Listener.
	 * @return the extended status
	 */
	public synchronized IData getExtendedStatus()
	{
		return (IData)IDataExt.get(data, EXTENDED_STATUS_KEY);
	}

	/** 
	 * Set the ListenerProperties property of the ListenerNode.	 
	 *@param listenerProperties - the Listener properties
	 */
	public synchronized void setListenerProperties(IData listenerProperties) throws DetailedException 
	{
		// Properties are stored before getListener runs, so a newly created listener picks them up
		// there as well. Re-registering refreshes the dependency on the connection node.
		IDataExt.set(data, PROPERTIES_KEY, listenerProperties);

		// update listener (created if needed)
		WmNotificationListener listener = getListener();
		
		ClassHelper.setDataNodeProperties(listener, listenerProperties);
		ARTNSNodeUtil.saveNode(this);
        NSDependencyManager.current().register(this); // <-- if the connectionNodeName has changed, this will update it

	}

	/** 
	 * Get the Listener properties.	 
	 * @return the Listener properties
	 */
	public synchronized IData getListenerProperties()
	{
		return (IData)IDataExt.get(data, PROPERTIES_KEY);
	}
  
	/**
	 * register the notification of a listener node. add Notification and 
	 * package name to notificationOrder IData.
	 * @param notif the notification to register
	 */
	public void registerNotification(WmListenerNotification notif)
	{
		// A notification name already present is not added again, and nothing is saved in that
		// case. The container is created on first use.
		IData notifData = (IData)IDataExt.get(data, NOTIFICATION_ORDER_KEY);
		//Check if already registered
		if (!IDataExt.hasKey(notifData, notif.nodeName())) {
			if(notifData == null) {
				notifData =  IDataFactory.create();
				IDataExt.set(data, NOTIFICATION_ORDER_KEY, notifData);
			}
			IDataExt.append(notifData, notif.nodeName(), notif.queryPackage());
			saveNode();
		}
	}

	/**
	 * method to unregister the notification 
	 * the notification is kept while the server is shutting down
	 * or the notification's package is unloading
	 */
    public void unregisterNotification(WmListenerNotification notif) {
    	if (notif == null) return; //Should be controlled earlier
    	if (Server.isShuttingDown()) return;
    	//check if the package is unloading
        if(PackagesMonitor.getInstance().isUnloading(notif.queryPackage())){
        	return;
        }
		String nodeName = notif.nodeName();
		notif.queryPackage();
		IData notifData = (IData)IDataExt.get(data, NOTIFICATION_ORDER_KEY);
		//Data exists if notification is registered
		IDataExt.remove(notifData, nodeName);
		saveNode();
	}
	public boolean isNotificationRegistered(String notificationName) {
		IData notifData = (IData)IDataExt.get(data, NOTIFICATION_ORDER_KEY);
		return IDataExt.hasKey(notifData, notificationName);
	}

    /**
     * This is used to get list of active notifications which are currently
     * active for this listener.
     * 
     * @return the active notifications
     */
	public List getRegisteredNotifications() {
		return getRegisteredNotifications(true);
	}	    
	
    /**
     * This is used to get list of active notifications which are currently
     * active for this listener.
     * 
     * @return the active notifications
     */
    public List getRegisteredNotifications(boolean checked) {
    	String listenerName = this.getNSName().getFullName();
    	if (checked) {
    		DebugUtil.debugForNotification(" Getting registered notification for listenerName : " + listenerName + "[ Class Name: " + this.getListenerClassName() + " ]");
    	}

		List notifications = new Vector();
        
		IData notifData = (IData)IDataExt.get(data, NOTIFICATION_ORDER_KEY);
		ListenerManager lM = ListenerManager.getManager();
						
		if (notifData != null) {
			IDataCursor cursor = notifData.getCursor();
			for (boolean iter = cursor.first() ; iter ; iter = cursor.next()) {
				String notifName = cursor.getKey();
					
				//Check if notification works
				NotificationManager notifMgr =  NotificationManager.getInstance();
				try {
					NotificationNode notifNode = notifMgr.getNotificationNode(notifName);
					if (checked) {
						// checking if the linked listener belong to same notification
						String tempListenerName = notifNode.getListenerNodeName();
						if (tempListenerName != null && tempListenerName.equals(listenerName)) {
							DebugUtil.debugForNotification(" >> Notification Name : " + notifName + "[ Class Name: " + notifNode.getNotificationClassName() + "], Linked Listener Name : " + tempListenerName + "[ Class Name: " + this.getListenerClassName() + " ]");
							WmNotification notification = notifNode.getNotification();
							notifications.add(notification);							
						} else {
							ListenerNode tempListenerNode = lM.getListener(tempListenerName);
							String tempListenerNodeClassName = tempListenerNode.getListenerClassName();
							DebugUtil.debugForNotification(" >> Notification Name : " + notifName + "[ Class Name: " + notifNode.getNotificationClassName() + "], Linked Listener Name : " + tempListenerName + "[ Class Name: " + tempListenerNodeClassName + " ]");
							DebugUtil.debugForNotification(" >> Ignoring Notification Name : " + notifName + " because Linked Listener Name : " + tempListenerName + " does not match with Actual Listener : " + listenerName);
						}
					} else {
						WmNotification notification = notifNode.getNotification();
						notifications.add(notification);
					}
				} catch (DetailedException de) {
					//Notification is not active
					if (checked) {
						DebugUtil.debugForNotification("\t\t >> Notification Name : " + notifName + " is Not Active.");
					}
				}
			}
			cursor.destroy();
		}
		
		if (checked && notifications.size() == 0) {
			DebugUtil.debugForNotification(" No active notification found for listenerName : " + listenerName);
		}
		return notifications;
    }
  
    /**
     * The order data is replaced with an empty container first, so duplicate checks see only this
     * list. The final save also persists an empty list.
     */
    public void setRegisteredNotifications(List notifications) {
    	IData notifData =  IDataFactory.create();
    	IDataExt.set(data, NOTIFICATION_ORDER_KEY, notifData);
    	Iterator it = notifications.iterator();
    	
    	while (it.hasNext()) {
    		WmListenerNotification notification = (WmListenerNotification)it.next();
    		registerNotification(notification);
    	}
		saveNode();
    }
  
	/**
	 * Save failures are recorded under the node name instead of being thrown.
	 */
	public void saveNode(){
		//Save the node in Namespace
		try{
			ARTNSNodeUtil.saveNode(this);
		}
		catch(DetailedException de){
			ErrorManager.put(de, getNSName().toString());	
		}
	}
	
	public String getPackageName(){    	
    	getNSName();
    	NSPackage nsPkg = getPackage();
    	String pkgName =nsPkg.getName();
		return pkgName;
    	
    }
    /**
     * This polls once a second while the package is loading. Interrupts are ignored and there is
     * no time limit.
     */
    public void waitUntilPackageLoaded() {

    	int SLEEP_DURATION =1000;
    	String pkgName=getPackageName();
    	PackageManager.getPackage(pkgName);
    	PackagesMonitor monitor = PackagesMonitor.getInstance();
    	
    	while(monitor.isLoading(pkgName)){
    		try
    		{
    			//Sleep thread and check periodically if package is already loaded
    			Thread.currentThread();
			    Thread.sleep(SLEEP_DURATION);   
    		}
    		catch(InterruptedException tie){
    			//ignore
    		}
    	}
    }	
    
	/**
	 * getRetryMaxFailures. 
	 * 
	 * @return the maximum number of permitted retries in case of a connection failure
	 */
	public Integer getRetryMaxFailures() {
		return (Integer) IDataExt.get(data, RETRY_MAX_FAILURES);
	}
	
	/**
	 * getSecondsBetweenRetries. 
	 * 
	 * @return the number of seconds to wait between retries of a connection failure
	 */
	public Integer getSecondsBetweenRetries() {
		return (Integer) IDataExt.get(data, SECONDS_BETWEEN_RETRIES);
	}
	
	/**
	 * @return the threading configuration
	 */
	public String getThreadConfiguration() {
		return (String) IDataExt.get(data, THREAD_CONFIGURATION);
	}
	
	/**
	 * @return the thread count
	 */
	public Integer getThreadCount() {
		// A stored count wins; when none is stored, the count is 1.
		final Object obj = IDataExt.get(data, THREAD_COUNT);
		if (obj != null) {
			return (Integer) obj;
		}
		return DEFAULT_THREAD_COUNT;
	}
	
	/**
	 * setRetryMaxFailures. 
	 * 
	 * @param max the maximum number of permitted retries in case of a connection failure
	 */
	public void setRetryMaxFailures(Integer max) {
		IDataExt.set(data, RETRY_MAX_FAILURES, max);
	}

	/**
	 * setSecondsBetweenRetries. 
	 * 
	 * @param interval the number of seconds to wait between retries of a connection failure
	 */
	public void setSecondsBetweenRetries(Integer interval) {
		IDataExt.set(data, SECONDS_BETWEEN_RETRIES, interval);
	}
	
	/**
	 * @param threadData the threading configuration
	 */
	public void setThreadConfiguration(String threadData) {
		IDataExt.set(data, THREAD_CONFIGURATION, threadData);
	}
	
	/**
	 * @param threadCount the number of threads for this listener
	 */
	public void setThreadCount(Integer threadCount) {
		IDataExt.set(data, THREAD_COUNT, threadCount);
	}
	
	/**
	 * setConnectionNodeName.
	 * Sets the connectDataNode associated with the WmListenerNode
	 * Also, set the connection Pool name in the Listener Properties
	 * This is to support AddressedServicer normal usage
	 *  
	 * @param connectionDataNodeName the connection data node name to assign to the WmListenerNode.
	 */
	public void setConnectionNodeName(String connectionDataNodeName) throws DetailedException
	{
		// Note: we also have to reach in and set this property for AddressedServices
		//ClassHelper will handle pushing the property from the listenerProperties to the AddressedServicer
		ConnectionDataNode cdn = ConnectionDataNodeManager.getConnectionDataNode(connectionDataNodeName);
		// The connection is validated against this listener and its adapter type before anything
		// is changed.
		cdn.getConnectionResource().validForListener(getNSName().getFullName(), this.getAdapterTypeName());
		
		WmNotificationListener listener = getListener();
		// Only listeners that implement WmRequiresConnection accept a connection node; any other
		// listener throws 3269.
		if (listener instanceof WmRequiresConnection) {
			IDataExt.set(data, CONN_DATA_NODE_NAME_KEY, connectionDataNodeName);
			//Update the Listener Properties if present
			IData listenerProperties = getListenerProperties();
			// The name is copied into the listener properties so the listener itself receives it,
			// and setListenerProperties saves the node and refreshes its dependencies.
			if (listenerProperties != null) {
			    // Need to support Addressed Servers
				IDataExt.set(listenerProperties, CONN_DATA_NODE_NAME_KEY, connectionDataNodeName);				
				setListenerProperties(listenerProperties);
			}
		} else {
		    throw new DetailedException(115, 3269, 
		    		new String[]{getNSName().getFullName()}, "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle");
		}
	}

	public NonClusteredListenerState getListenerLocalState() {
		return stateHandler.getListenerLocalState();
	}
	 
	ListenerStateHandler stateHandler;
    
    /**
     * This handler acts on the local state only.
     */
    class ListenerStateHandler {
	    
	    protected NonClusteredListenerState listenerState;
	   
		public ListenerStateHandler() {
			super();
		    listenerState = new NonClusteredListenerState();
		}
	
		public void initializeState(boolean isClusterDataAvailable) {
			listenerState.initialize(isClusterDataAvailable);
		}
		
		public void doEnable(boolean broadcastChange) throws DetailedException {
			listenerState.enable();
		}
		
		public void markEnableCompleted() {
			listenerState.enableCompleted();	
		}
		
		public void markExecCompleted() {
			listenerState.execCompleted();			
		}
		
		public void doDisable(boolean broadcastChange) throws DetailedException {
			listenerState.disable();
		}
		
		public void doSuspend(boolean broadcastChange) throws DetailedException {
			listenerState.suspend();
		}
		
		public void doResume(boolean broadcastChange) throws DetailedException {
			listenerState.resume();
		}
		
		public void forceDisable() {
			listenerState.forceDisable();
		}
		
		public void setLocalState(String state) {
			listenerState.set(state);
		}
		
		public ListenerState getListenerState() {
			return this.listenerState;
		}
		
		public NonClusteredListenerState getListenerLocalState() {
			return this.listenerState;
		}
	
	}
	
	interface ListenerState {
		String get() throws DetailedException;
		void set(String listenerState) throws DetailedException;
		void initialize(boolean isClusterDataAvailable) throws DetailedException;
		void enable() throws DetailedException;
		void enableCompleted();
		void execCompleted();
		void disable() throws DetailedException;
		void suspend() throws DetailedException;
		void resume() throws DetailedException;
		void forceDisable();
		boolean isInitialized();
		String getActiveNodeName();
	}
	
	class NonClusteredListenerState implements ListenerState {
		
		private String _execState;
		private boolean isInitialized = false;
		
		public String get() {
			return _execState;
		}
		
		public void set(String listenerState) {
			_execState = listenerState;
		}
		
		/**
		 * Enabled and not suspended runs the listener only when cluster data is available;
		 * otherwise it waits in enablePending. Any other case lands in suspended or disabled, and
		 * a set suspend flag wins over disabled.
		 */
		public void initialize(boolean isClusterDataAvailable) {
			if (getEnabledStatus() && !getSuspendStatus()) {
				if (isClusterDataAvailable) {
					exec();
				} else {
					_execState = STATE_ENABLE_PENDING;
				}
			} else {
				_execState = getSuspendStatus() ? STATE_SUSPENDED : STATE_DISABLED;				
			}
			isInitialized = true;
		}

		/**
		 * Transitions: disabled is a no-op; suspended goes straight to disabled with both flags
		 * cleared; enabled or enablePending notifies the listener, becomes disablePending and
		 * cancels; suspendPending becomes disablePending; failed becomes disabled. Errors are
		 * recorded, not thrown.
		 */
		public void disable() { 
			try {
				// _execState is only set by initialize, set or a transition, so initializeState
				// must have run before any transition is called.
				if(_execState.equals(STATE_DISABLED)) {
					return;
				} else
				if(_execState.equals(STATE_SUSPENDED)) {
		    		setEnabledStatus(false);
		    		setSuspendStatus(false);
		    		_execState = STATE_DISABLED; 
		    	} else
		    	if (_execState.equals(STATE_ENABLED) || _execState.equals(STATE_ENABLE_PENDING)) {
					try {
						// notify the running listener that it is being stopped
				    	getListener().notifyEvent(6);
					} catch (Throwable t) {
						ErrorManager.put(t, getNSName().getFullName());
					}
					_execState = STATE_DISABLE_PENDING;
					cancel();
					setEnabledStatus(false);					
		    	} else
		    	if (_execState.equals(STATE_SUSPEND_PENDING)) {
		    		setEnabledStatus(false);
		    		setSuspendStatus(false);
		    		_execState = STATE_DISABLE_PENDING;
		    	} else
		    	if (_execState.equals(STATE_FAILED)) {
		    		setEnabledStatus(false);
		    		_execState = STATE_DISABLED;
		    	}
			} catch(DetailedException de) { 
				//Any exception will get added to ErrorManager
	    		ErrorManager.put(de, getNSName().getFullName());
	    	}
	    }
		
		/**
		 * Only a suspended node resumes. Enabled or enablePending is a no-op, and any other state
		 * throws 3268.
		 */
		public void resume() throws DetailedException { 
			if (_execState.equals(STATE_SUSPENDED)) {
				setSuspendStatus(false);
				exec();
			} else
			if (_execState.equals(STATE_ENABLED) || _execState.equals(STATE_ENABLE_PENDING)) {

			} else {
				throw new DetailedException(115, 3268, 
											new String[]{_execState}, "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle"); 
			}
		}
		
		/**
		 * Suspending follows the same steps as disabling a running node, but it sets the suspend
		 * flag and ends in suspendPending.
		 */
		public void suspend() throws DetailedException {
			if (_execState.equals(STATE_ENABLED) || _execState.equals(STATE_ENABLE_PENDING)) {
				try {
					// notify the running listener that it is being stopped
					getListener().notifyEvent(6);
				} catch (Throwable t) {
					ErrorManager.put(t, getNSName().getFullName());
				}
				_execState = STATE_SUSPEND_PENDING;
				cancel();
				setSuspendStatus(true);
			} else 
			if (_execState.equals(STATE_SUSPENDED) || _execState.equals(STATE_SUSPEND_PENDING)) {

			} else {
				throw new DetailedException(115, 3268, 
						new String[]{_execState}, "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle"); 
			}
		}
		
		/**
		 * Only a disabled node can be enabled. A failed or suspended node throws 3268, so a failed
		 * node has to be disabled first.
		 */
		public void enable() throws DetailedException {
			if(_execState.equals(STATE_DISABLED)) {
		    	// The enabled flag is persisted and the cancel flag cleared before exec, so the
		    	// new listener thread does not start out cancelled.
		    	setEnabledStatus(true); 
		    	setSuspendStatus(false); 
		    	resetCancel();
		    	exec(); 
			} else 
			if (_execState.equals(STATE_ENABLED) || _execState.equals(STATE_ENABLE_PENDING)) {

			} else {
				throw new DetailedException(115, 3268, 
						new String[]{_execState}, "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle"); 
			}
		}
		
		/**
		 * Only disablePending is forced to disabled; every other state is left alone.
		 */
		public void forceDisable() {
			if (_execState.equals(STATE_DISABLE_PENDING)) {
				_execState = STATE_DISABLED; 	
			}
		}
		
		/**
		 * Only enablePending moves to enabled, so a completion that arrives after a disable or
		 * suspend has started changes nothing.
		 */
		public void enableCompleted() {
			if (_execState.equals(STATE_ENABLE_PENDING)) {
				_execState = STATE_ENABLED;
			}	
		}
		
		/**
		 * Settles whichever pending stop is in progress: suspendPending becomes suspended,
		 * disablePending becomes disabled, and any other state is left alone.
		 */
		public void execCompleted() {
			if (_execState.equals(STATE_SUSPEND_PENDING)) {
				_execState = STATE_SUSPENDED;
			} else
			if (_execState.equals(STATE_DISABLE_PENDING)) {
				_execState = STATE_DISABLED;
			}
		}	
		
		public boolean isInitialized() {
			return isInitialized;
		}
		/**
		 * A non-clustered state has no active node, so this always returns null.
		 */
		public String getActiveNodeName() {
			return null;
		}
	}

}
