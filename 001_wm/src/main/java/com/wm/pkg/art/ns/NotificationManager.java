/*
 * Keeps a process-wide registry of adapter notification nodes and implements the pipeline services
 * that create, query, update, delete, copy, rename and move them. One shared instance holds a map
 * from namespace name to NotificationNode. register caches a node, then hands a polling node to
 * NotificationScheduler or attaches a listener node to its ListenerNode. While the server is still
 * starting, nodes are queued instead, and a background thread later drains the queue through
 * checkServerInit. The static services read values from an IData pipeline through small validating
 * helpers, build nodes through NotificationFactory, remove namespace nodes through
 * wm.server.ns:deleteNode, and report failures as DetailedServiceException. Rename is a copy
 * followed by a delete, and move is a create, a delete and a rename, so these calls must run in
 * that order.
 */
package com.wm.pkg.art.ns;

import com.wm.adk.WmAdapter;
import com.wm.adk.notification.WmListenerNotification;
import com.wm.adk.notification.WmNotification;
import com.wm.adk.notification.WmSynchronousNotification;
import com.wm.adk.util.AdapterUtil;
import com.wm.app.b2b.server.PackageManager;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ns.NSDependencyManager;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSRecord;
import com.wm.pkg.art.data.IDataExt;
import com.wm.pkg.art.deployment.AdapterType;
import com.wm.pkg.art.deployment.AdapterTypeManager;
import com.wm.pkg.art.deployment.WmAdapterType;
import com.wm.pkg.art.error.DetailedException;
import com.wm.pkg.art.error.DetailedServiceException;
import com.wm.pkg.art.error.ErrorManager;
import com.wm.pkg.art.ism.ISMNodeManager;
import com.wm.pkg.art.isproxy.Config;
import com.wm.pkg.art.log.ARTJLog;
import com.wm.pkg.art.scheduler.NotificationScheduler;
import com.wm.pkg.art.util.ClassHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * Implements Runnable only so the constructor can start a thread that waits for the server to come
 * up and then drains the registrations queued during startup.
 */
public class NotificationManager implements Runnable {

    
    //----------------------------------------------------------- <constants>
    //These strings represent different String parameters used in either
    //the pipeline or the documents that store notification properties.  
    private static final String REQ_CONN_CLASS =
        "com.wm.adk.notification.WmRequiresConnection";
    /**
     * These class names are loaded through each adapter type's own class loader in
     * queryNotificationTemplatesSupported, so every template class is tested against the copies of
     * these types that its adapter sees.
     */
    private static final String POLL_NOTIF_CLASS =
        "com.wm.adk.notification.WmPollingNotification";
    private static final String ASYNC_NOTIF_CLASS = 
        "com.wm.adk.notification.WmAsynchronousNotification";

    /**
     * Pipeline keys used by the name, package and document helpers below. NODE_NAME_KEY carries a
     * full name of the form "interface:node", which getNodeNameFromPipeline checks.
     */
    private static final String NODE_NAME_KEY = "nodeName";
    private static final String PKG_NAME_KEY = "packageName";
    private static final String PUB_DOC_REC_DEF_KEY = "recordDef";
    private static final String PUB_DOC_OBJ_KEY = "recordObj";
    private static final String REQ_DOC_REC_DEF_KEY = "requestRecordDef";
    private static final String REPLY_DOC_REC_DEF_KEY = "replyRecordDef";
    private static final String REQ_DOC_OBJ_KEY = "requestRecordObj";
    private static final String REPLY_DOC_OBJ_KEY = "replyRecordObj";

    /**
     * Keys for the target side of copy, rename and move. rename passes its own pipeline straight
     * to copy, so the same keys must be present for both calls.
     */
    private static final String NEW_NODE_NAME_KEY = "newNodeName";
    private static final String NEW_PKG_NAME_KEY = "newPkg";
    private static final String NEW_PUB_DOC_NAME_KEY =
        "newPublishableDocumentName";
    private static final String NEW_REQ_DOC_NAME_KEY =
        "newRequestDocumentName";
    private static final String NEW_REPLY_DOC_NAME_KEY =
        "newReplyDocumentName";

    /**
     * Defaults applied when the pipeline omits "mode", "waitTime" or "local". For example, a
     * missing waitTime becomes "-1" and parses to -1, and a missing local becomes "false" and
     * parses to false.
     */
    private static final String SYNC_NOTIFICATION_DEFAULT_EXECUTION_MODE = "0";
    private static final String SYNC_NOTIFICATION_DEFAULT_WAITTIME = "-1";
    private static final String SYNC_NOTIFICATION_DEFAULT_LOCAL = "false";
    //---------------------------------------------------------------------
    
    //--------------------------- <singleton instance support>
    private static NotificationManager instance = null;

    /**
     * Creates the single instance lazily, checking it again under the class lock so that two
     * threads cannot both construct it. When the first call happens during server startup, the
     * constructor also starts the deferral thread.
     */
    public static NotificationManager getInstance() {
        if (instance == null) {
            synchronized (NotificationManager.class) {
                if (instance == null) {
                    instance = new NotificationManager();
                }
            }
        }
        return instance;
    }

    //-- Convenience preferred over getInstance()
    public static NotificationManager getManager() {
        return getInstance();
    }
    //---------------------------</singleton instance support>

    //
    // Ctor
    //
    ArrayList _preInitAddList = null;
    /**
     * A non-null _preInitAddList marks the deferral mode: register only queues nodes while it is
     * set, and checkServerInit sets it back to null once the queue has been processed. If the
     * server is already running, the list stays null and register acts at once.
     */
    protected NotificationManager() {
        //*-- If called while server is starting up, we need to defer
        //*-- notification registration until after the server has come up.

        if (!Server.isRunning()) {
            //*-- Server still starting up, so we need to defer the add by
            //*-- launching a thread to do it.
            _preInitAddList = new ArrayList();
            // The thread runs run(), which calls checkServerInit every three seconds until the
            // server reports that it is running.
            Thread t = new Thread(this);
            t.start();
        }
        //*-- Server is already up and running, so go ahead and process
    }
    
    //----------------------------------------------------------- </constants>

    //--------------------------------------------------------- <cache> 
    // With notification creation, the NotificationNode instance is cached
    // by namespace key ("nsName") for subsequent retrieval by name.  Both
    // polling and listener notifications are cached here.
    protected HashMap allNodes = new HashMap();

    //
    // Cache the current notificationNode NS name as HashMap key
    //
    protected void cacheNode(NotificationNode node) {
        // Nodes are keyed by the string form of their NSName. Caching a node whose name is already
        // present replaces the earlier entry, so one name maps to at most one node.
        String name = node.getNSName().toString();
        synchronized(allNodes) {
            allNodes.put(name, node);
        }
    }

    // 
    // Uncache the specified node (remove by name)
    //
    protected void uncacheNode(NotificationNode node) {
        // Removes the entry under the same string key that cacheNode used. HashMap.remove does
        // nothing when the name is absent.
        String name = node.getNSName().toString();
        synchronized(allNodes) {
            allNodes.remove(name);
        }
    }

    //
    // Retrieve and return the NotificationNode instance by name from the
    // local instance cache.
    //
    public NotificationNode getNotificationNode(String nodeName) 
                    throws DetailedException {
        // The map is read while holding its own lock, because other threads cache and uncache
        // nodes at the same time. A name with no entry is reported as DetailedException 3014, with
        // the requested name as its argument.
        NotificationNode n;
        synchronized(allNodes) {  
            n = (NotificationNode)allNodes.get(nodeName);
        }  
        if (n == null) {
            throw new DetailedException(116, 3014, new String[]{nodeName}, 
                    "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle");
        }
        return n;
    }
    //
    // Returns a list containing row sets of listener notification
    // information by package. 
    //
    public IData[] getAllListenerNotificationDisplay(
    		String adapterTypeName) 
                    throws DetailedException {
        // Builds one display row per cached listener node, that is each non-polling node of the
        // given adapter type. The rows are then sorted by their packageName value.
        ArrayList nodeNameList = new ArrayList();

        synchronized(allNodes) {
        	Iterator iter = allNodes.values().iterator();
            while (iter.hasNext()) {
                NotificationNode node = (NotificationNode)iter.next();
                // Polling nodes and nodes of other adapter types are skipped, so an unknown
                // adapter type name yields an empty array.
                if (!node.isPollingNotification() && 
                		node.getAdapterTypeName().equals(adapterTypeName)) {
                    IData data = IDataFactory.create();
                    IDataCursor cur = data.getCursor();
                    cur.first();

                    cur.insertAfter("notificationNodeName", 
                    		node.getNSName().getFullName());
                    cur.insertAfter("packageName", 
                    		node.getPackage().getName());
                    cur.insertAfter("notificationEnabled", node.getEnabledStatus() ? "yes" : "no");
                    cur.insertAfter("asyncCommunication", node.isAsynchronous() ? "yes" : "no");
                    cur.insertAfter("serviceUser", node.getUserName());
                    cur.insertAfter("notificationEvent", node.isPublishToEventbus());
                    // The synchronousNotification column is added only when
                    // selectUserForExecuteService accepts the adapter type. Callers must therefore
                    // cope with rows that lack this key.
                    if(WmSynchronousNotification.selectUserForExecuteService(adapterTypeName)){
	                    if(node.getNotification() instanceof WmSynchronousNotification){
	                    	cur.insertAfter("synchronousNotification", "yes");
	                    }else{
	                    	cur.insertAfter("synchronousNotification", "no");
	                    }
                    }
                    cur.destroy();
                    nodeNameList.add(data);
                }
            }
        }
        // The rows are collected inside the lock and sorted after it is released, so the sort
        // works on a snapshot and does not hold up writers to the cache.
        return (IData[])IDataUtil.sortIDataArrayByKey((IData[])nodeNameList
        		.toArray(new IData[nodeNameList.size()]), "packageName", 0, null, false);
    }
    //--------------------------------------------------------- </cache>


 
    //---------------------------------------------------------- <register> 
    // NOTE: Polling notifications are handed to NotificationScheduler;
    //       listener notifications are registered with their listener.
    //       While the server is starting up, nodes are queued and
    //       processed later by checkServerInit().
    // Register the notification
    public synchronized void register(NotificationNode node)
                    throws DetailedException {
        // Synchronized on the manager, which is the same monitor checkServerInit holds. A node
        // therefore cannot be appended to the startup queue while that queue is being drained, and
        // once the queue is nulled, every later call takes the direct path.
        WmNotification not = null;
        String notificationName = node.getNSName().getFullName();
        // During startup the node is only queued and the method returns, so it is neither cached
        // nor scheduled until checkServerInit processes it.
        if (_preInitAddList != null) {
            ARTJLog.logDebugPlus(1, 3511,
                116, new String[]{notificationName, node.getUUID()});
            _preInitAddList.add(node);
            return;
        }
        //Cache the node object
        not = node.getNotification();
        
        // A node is cached only when it yields a notification instance. A failure in event 2 is
        // ignored, so caching still stands even if that event throws.
        if (not != null) {
            cacheNode(node);
            try {
                not.notifyEvent(2);
            } catch (DetailedException ex) {
            }
        }           
        
        // Polling nodes go to the scheduler, which also handles enabling. Listener nodes are bound
        // to their listener here and are enabled in this method.
        if( node.isPollingNotification()){
            NotificationScheduler.register(node);
            //*-- Note that if enabled, polling notifications get enabled
            //*-- when they're scheduled
        } else {
            ListenerNode lnode = ListenerManager.getManager().
                getListenerNode(node.getListenerNodeName());
            
            //*-- Register this notification in the listener so the latter
            //*-- may notify this client when requests come in.
            lnode.getListener().registerNotification((WmListenerNotification)node.getNotification());
            
            // If event 3 fails, the node stays cached and registered with its listener, but its
            // enabled flag is cleared before the original exception is rethrown. An error while
            // clearing the flag is logged and does not replace that exception.
            if (node.getEnabledStatus()) {
                //*-- Only enable the notification context if enabled
                try {
                    not.notifyEvent(3);
                } catch (DetailedException de) {
                    //*-- Notification didn't enable, but it's been added.
                    //*-- We must now flag the node as disabled, then
                    //*-- re-throw.                                                    
                    try {
                        node.setEnabledStatus(false);
                    } catch (Throwable t) {
                        ErrorManager.put(t, notificationName);
                    }
                    throw de; //*-- re-throw
                }
            }
        }
    }
    
    /**
     * Detaches the node from the scheduler or from its listener, depending on its kind. The cache
     * entry is not touched here; uncacheNode is a separate step.
     */
    public void unregister(NotificationNode node)
                    throws DetailedException {
        if( node.isPollingNotification ()) 
        {
            NotificationScheduler.unregister(node);
        } else {
            WmListenerNotification notif = (WmListenerNotification)node.getNotification();
            ListenerNode lnode = ListenerManager.getManager().
                getListenerNode(node.getListenerNodeName());
            lnode.getListener().unregisterNotification(notif);
        }
        // Event 6 is sent only to nodes whose enabled flag is set, after the node has been
        // detached from its scheduler or listener.
        if (node.getEnabledStatus()) {
            //*-- Node is enabled
            node.getNotification().notifyEvent(6);
        }
    }


    /**
     * Returns false while the server is still starting, which keeps run() waiting. Otherwise it
     * processes each queued node and nulls the queue, after which register works on nodes
     * directly.
     */
    synchronized boolean checkServerInit() {
        if (!Server.isRunning()) {
            return false;
        }

        //Successive notification nodes can be added as a result of 
        //processing the current node, so force ourselves to the end
        //of list each time through the loop
        for (int i=0; i<_preInitAddList.size(); i++) {
            NotificationNode node = (NotificationNode)_preInitAddList.get(i);
            // Every failure for a node is logged to ErrorManager under that node's name, and the
            // loop goes on, so one bad node does not block the rest of the queue.
            try {
                WmNotification not = null;
                try {                
                    not = node.getNotification(); 
                } catch (DetailedException e) {
                    ErrorManager.put(e, node.getNSName().toString());
                }
                
                // As in register, event 2 is sent only when a notification instance exists, and
                // its failure is ignored.
                if (not != null) {
                    try {
                        not.notifyEvent(2);
                    } catch (DetailedException ex) {
                    }
                }
                
                try {
                    // This deferred path schedules polling nodes and enables listener nodes, but
                    // it makes no registerNotification call on the listener the way register does.
                    if(node.isPollingNotification ()) {
                        NotificationScheduler.register(node);
                        //*-- Note that if enabled, polling notifications get enabled
                        //*-- when they're scheduled
                    } else {                        
                        if (node.getEnabledStatus()) {
                            //*-- Only enable the notification context if enabled
                            not.notifyEvent(3);
                        }
                    }
                } catch (DetailedException ex) {
                    ErrorManager.put(ex, node.getNSName().toString());
                }
            } catch (Exception e) {
                ErrorManager.put(e, node.getNSName().toString());
            }

        }
        
        // Clearing the queue ends the deferral mode: register now caches and registers nodes
        // directly instead of queuing them.
        _preInitAddList = null;
        return true;
    }

    //
    // Handles startup queue...
    //
    public void run() {
        // An interrupt during the three-second sleep is swallowed, so the loop continues until
        // checkServerInit succeeds.
        while (!checkServerInit()) {
            ARTJLog.logDebugPlus(2, 3509, 116);

            try {
                Thread.sleep(3000L);
            } catch (InterruptedException tie) {}
        }
        ARTJLog.logDebugPlus(1, 3510, 116);
    } 
    //------------------------------------------------------------- </register>

    //------------------------------------ <create notifications> 
    /**
     * Convienience methods to be used by various services to retrieve data
     * from an IData cursor and return as appropriate types.  Used in notification
     * creation or update.
     */
    private static NSName getNodeNameFromPipeline(IDataCursor cursor,
                                            IData pipeline,
                                            int err1,
                                            int err2) 
                    throws DetailedServiceException {
        //
        // Get and validate node name; returns NSName instance 
        //
        String nodeName = IDataUtil.getString( cursor, NODE_NAME_KEY ); 
        // The name must contain a colon after at least one character. For example, "a.b:Node"
        // passes (colon at index 3), while ":Node" (index 0) and "Node" (index -1) are rejected
        // with err1.
        if (nodeName == null || nodeName.equals("") 
            || nodeName.indexOf(':') < 1) {
            throw DetailedServiceException.create(116, err1, nodeName, 
                    pipeline);
        }
        // NSName.validateName returns error text for a malformed name, or null for a valid one.
        // That text becomes the second argument of err2.
        String error = NSName.validateName(nodeName);
        if (error != null) {
            throw DetailedServiceException.create(116, err2, 
                new String[]{nodeName, error}, pipeline);
        }
        NSName nodeNSName = NSName.create(nodeName);
        
        return nodeNSName;
    }
    private static NSName getNewNodeNameFromPipeline(IDataCursor cursor,
                                            IData pipeline,
                                            NSName origNSNode,
                                            int err1,
                                            int err2) 
                    throws DetailedServiceException {
        //
        // Get and validate new node name; returns NSName instance 
        //
        String nodeName = IDataUtil.getString( cursor, NEW_NODE_NAME_KEY ); 
        // Applies the same rules as getNodeNameFromPipeline to "newNodeName", but every error also
        // names the original node, so the message identifies which copy, rename or move failed.
        if (nodeName == null || nodeName.equals("") 
            || nodeName.indexOf(':') < 1) {
            throw DetailedServiceException.create(116, err1, new String[] { 
                origNSNode.getFullName(), nodeName}, pipeline);
        }
        String error = NSName.validateName(nodeName);
        if (error != null) {
            throw DetailedServiceException.create(116, err2, 
                new String[]{origNSNode.getFullName(), error}, pipeline);
        }
        NSName nodeNSName = NSName.create(nodeName);
        
        return nodeNSName;
    }
    private static com.wm.app.b2b.server.Package getPackageFromPipeline(IDataCursor cursor,
                                            IData pipeline,
                                            String nodeName,
                                            int err1,
                                            int err2) 
                    throws DetailedServiceException {
        // Reads the source package from "packageName". getNewPackageFromPipeline reads the target
        // package from "newPkg" through the same validation.
        return getPackageFromPipeline( cursor, PKG_NAME_KEY, pipeline, nodeName, err1, err2 );
    }
    private static com.wm.app.b2b.server.Package getNewPackageFromPipeline(IDataCursor cursor,
                                            IData pipeline,
                                            String nodeName,
                                            int err1,
                                            int err2) 
                    throws DetailedServiceException {
        return getPackageFromPipeline( cursor, NEW_PKG_NAME_KEY, pipeline, nodeName, err1, err2 );
    }
    private static com.wm.app.b2b.server.Package getPackageFromPipeline(IDataCursor cursor,
                                            String key,
                                            IData pipeline,
                                            String nodeName,
                                            int err1,
                                            int err2) 
                    throws DetailedServiceException {
        //
        // Get and validate package name; returns WmPackage instance
        //
        String packageName = IDataUtil.getString( cursor, key); 
        // A missing or empty package name raises err1 with the node name and the key. A name that
        // PackageManager does not know raises err2 with the node name and the package name.
        if (packageName == null || packageName.length()==0) {
            throw DetailedServiceException.create(116, err1, 
                new String[]{nodeName, key}, pipeline);
        }
        com.wm.app.b2b.server.Package pkg = PackageManager.getPackage(packageName);
        if (pkg == null) {
            throw DetailedServiceException.create(116, err2, 
                new String[]{nodeName, packageName}, pipeline);
        }
        
        return pkg;
    }
    
    private static String getRequiredStringFromPipeline(IDataCursor cursor,
                                            IData pipeline,
                                            String nodeName,
                                            String keyName,
                                            int minorCode)
                    throws DetailedServiceException {
        // Both null and the empty string count as missing. The error carries the node name and the
        // key, so the message shows which field was absent.
        String keyVal = IDataUtil.getString( cursor, keyName ); 
        if (keyVal == null || keyVal.length() == 0) {
            throw DetailedServiceException.create(116, minorCode, 
                new String[]{nodeName, keyName}, pipeline);
        }
        return keyVal;
    }
    

    private static boolean getIsAsyncFromPipeline(IDataCursor cursor,
                                            IData pipeline) {
        /* Value is of type String */
        String boolVal = IDataUtil.getString( cursor, "asyncCommunication" );
        // Boolean.valueOf is true only for "true" in any letter case. A missing value, or text
        // such as "yes", gives false, which selects the synchronous branch in
        // createListenerNotification.
        return Boolean.valueOf(boolVal).booleanValue();
    }
    
    private static int getWaitTimeFromPipeline(IDataCursor cursor,
                                            IData pipeline,
                                            String nodeName) {
        // Integer.parseInt throws NumberFormatException for non-numeric or empty text. Callers
        // catch it as Throwable and wrap it in their own error code.
        String waitTime = IDataUtil.getString( cursor, "waitTime");
        if (waitTime == null) {
        	waitTime = SYNC_NOTIFICATION_DEFAULT_WAITTIME;
        }
        return Integer.parseInt(waitTime);  
    }
    
    private static boolean getLocalFromPipeline(IDataCursor cursor,
                                            IData pipeline,
                                            String nodeName)  {
    	// Defaults to "false" when absent. Any value other than a case-insensitive "true" also
    	// yields false.
    	String localValue = IDataUtil.getString( cursor, "local");
    	if (localValue == null) {
    		localValue = SYNC_NOTIFICATION_DEFAULT_LOCAL;
    	}
        return Boolean.valueOf(localValue).booleanValue();
    }
    
    private static int getModeFromPipeline (IDataCursor cursor,
                                            IData pipeline,
                                            String nodeName) {
    	// Integer.valueOf parses the mode, so "1" gives 1. A non-numeric value throws, and the
    	// caller's Throwable handler wraps the exception.
    	String modeValue = IDataUtil.getString(cursor, "mode");
    	if (modeValue == null) {
    		modeValue = SYNC_NOTIFICATION_DEFAULT_EXECUTION_MODE;
    	}
    	return Integer.valueOf(modeValue).intValue();
    }
    
    private static boolean isJMSConfiguredFromPipeline(IDataCursor cursor,
            								IData pipeline, 
                                            String nodeName) {
    	// A missing flag means JMS is not configured, so no JMS details are read from the
    	// pipeline.
    	String isJMSConfigured = IDataUtil.getString(cursor, "isJMSConfigured");
    	if(isJMSConfigured == null) {
    		isJMSConfigured = "false";
    	}
    	return Boolean.valueOf(isJMSConfigured).booleanValue();
    }
    
    private static NSName getServiceNameFromPipeline(IDataCursor cursor,
                                            IData pipeline,
                                            String nodeName)  
                    throws DetailedServiceException {
        // A missing serviceName raises 3040. An empty name, or one with no colon after its first
        // character, raises 3042 with the rejected value.
        String svcName = IDataUtil.getString( cursor, "serviceName");
        if (svcName == null) {
            throw DetailedServiceException.create(116, 3040, 
                new String[]{nodeName, "serviceName"}, pipeline);
        }
        if (svcName.equals("") || svcName.indexOf(':') < 1) {
            throw DetailedServiceException.create(116, 3042, 
                new String[] {nodeName, svcName}, pipeline);
        }
        String error = NSName.validateName(nodeName);
        if (error != null) {
            throw DetailedServiceException.create(116, 3042,
                new String[]{nodeName, error}, pipeline);
        }
        // The returned NSName is built from the service name text, for example "a.b:handler".
        NSName svcNSName = NSName.create(svcName);
        
        return svcNSName;
    }
    
    //
    // Implementation for wm.art.notification:createNotification.
    //
    /**
     * Create the notification node, adding it to the ns.
     */
    public static void createNotification( IData pipeline ) 
        throws DetailedServiceException {

        //
        // Get name/package fields from the pipeline
        // - nodeName: of the form "interfaceName:documentName"
        // - packageName: string name of the package
        // - notificationClassName: string classname
        // - notificationProperties: static properties of notification
        //
        IDataCursor cursor = pipeline.getCursor();
        // nodeName is declared outside the try block so that the catch handlers can put it in
        // their messages. It is still null when reading the name itself fails.
        NSName nodeNSName = null;
        String nodeName = null;
        try {
            // The fields are read and checked in this order, so the first missing or invalid one
            // decides which error code the caller sees. The package must already exist before any
            // later field is examined.
            nodeNSName = getNodeNameFromPipeline( cursor, pipeline, 3018, 3019 );
            nodeName = nodeNSName.getFullName();
            com.wm.app.b2b.server.Package pkg = getPackageFromPipeline( cursor, pipeline, nodeName, 3040, 3041);        
            String notificationClassName = getRequiredStringFromPipeline( cursor, pipeline, nodeName,
                                                    "notificationClassName", 3040 );
            String adapterTypeName = getRequiredStringFromPipeline( cursor, pipeline, nodeName,
                                                 "adapterTypeName", 3040 );
            // The logical flag travels with the static notification properties inside
            // nodeProperties, which is how the factory receives it.
            boolean isLogicalDelete = IDataUtil.getBoolean(cursor, "logical");
            IData nodeProperties = IDataFactory.create(new Object[][]{
            		{"logical", isLogicalDelete},
            		{"notificationProperties", IDataUtil.getIData( cursor, "notificationProperties" )}  
            	});
            
			String connDataNodeName = getRequiredStringFromPipeline( cursor, pipeline, nodeName,
                                                 "connDataNodeName", 3040 );
			// The connection resource of the named connection data node must accept this node and
			// adapter type for polling. If it throws, creation stops before any node is built.
			ConnectionDataNodeManager.getConnectionDataNode(connDataNodeName).getConnectionResource()
				.validForPollingNotification(nodeName, adapterTypeName);
			
            String publishableDocumentName =  getRequiredStringFromPipeline( cursor, pipeline, nodeName,
                                                                  "publishableDocumentName", 3040 );
            IData recordDef = IDataUtil.getIData( cursor, "recordDef" );
            boolean isJMSConfigured = isJMSConfiguredFromPipeline( cursor, pipeline, nodeName );
            Map JMSDetails = null;
            // JMS details are collected only when the flag is set. Otherwise the factory receives
            // null for the map.
            if(isJMSConfigured){
            	JMSDetails = new HashMap<String, String>();
                JMSDetails.put("ConnectionAliasName", IDataUtil.getString( cursor, "ConnectionAliasName" ));
                JMSDetails.put("DestinationName", IDataUtil.getString( cursor, "DestinationName" ));
                JMSDetails.put("DestinationType", IDataUtil.getString( cursor, "DestinationType" ));
            }
            //
            // Create notification node depending on type
            //
            NotificationFactory.createNotification( pkg, nodeNSName, notificationClassName,
                adapterTypeName, connDataNodeName, publishableDocumentName, nodeProperties, true,
                recordDef, isJMSConfigured, JMSDetails);
            // The status change is reported only after the factory returns, so a failed creation
            // produces no status event.
            ISMNodeManager.statusChange(nodeName, 1, 0);

        } catch( DetailedServiceException de ) {
            throw de;
        } catch( DetailedException e ){
            throw DetailedServiceException.create( e ); 
        } catch (Throwable t) {
            throw DetailedServiceException.create(116, 3019, 
                new String[]{nodeName, t.getMessage()}, pipeline, t);    
        } finally {
            // The cursor is released on every path, including the early throws from the validation
            // helpers.
            cursor.destroy();
        }
    }

    //
    // Implementation for wm.art.notification:createListenerNotification.
    //
    /**
     * Create the listener notification node, adding it to the ns.
     */
    public static void createListenerNotification( IData pipeline ) 
        throws DetailedServiceException {

        //
        // Get name/package fields from the pipeline
        // - nodeName: of the form "interfaceName:documentName"
        // - packageName: string name of the package
        // - notificationClassName: string classname
        //
        IDataCursor cursor = pipeline.getCursor();
        NSName nodeNSName = null;
        String nodeName = null;
        try {
            nodeNSName = getNodeNameFromPipeline( cursor, pipeline, 3018, 3019 );
            nodeName = nodeNSName.getFullName();
            com.wm.app.b2b.server.Package pkg = getPackageFromPipeline( cursor, pipeline, nodeName, 3040, 3041);        
            String notificationClassName = getRequiredStringFromPipeline( cursor, pipeline, nodeName,
                                                    "notificationClassName", 3040 );
            String adapterTypeName = getRequiredStringFromPipeline( cursor, pipeline, nodeName,
                                                 "adapterTypeName", 3040 );
            String listenerName =  getRequiredStringFromPipeline( cursor, pipeline, nodeName,
                                                "listenerNodeName", 3040 );
            // The listener name is not format-checked here; NSName.create parses it as given.
            NSName listNSName = NSName.create(listenerName);
            
            boolean isLogicalDelete = IDataUtil.getBoolean(cursor, "logical");
            // When the logical flag is set, the check that the listener node exists in the package
            // is skipped, so nodes can be built before their listener is present.
            if (!isLogicalDelete && !ARTNSNodeUtil.ARTnodeExists(pkg, listNSName)) {
            	//*-- ART node check node existence
            	throw DetailedServiceException.create(116, 3048,
            		new String[]{nodeName, listenerName}, pipeline);
            }
            IData nodeProperties = IDataFactory.create(new Object[][]{
                    {"logical", isLogicalDelete},
                    {"notificationProperties", IDataUtil.getIData( cursor, "notificationProperties" )}  
                });
            
            NotificationNode node = null;
            String publishableDocumentName = null;
            IData recordDef = null;
            NSRecord recordObj = null;
            String reqDocName = null;
            IData reqRecordDef = null;
            NSRecord reqRecordObj = null;
            String replyDocName = null;
            IData replyRecordDef = null;
            NSRecord replyRecordObj = null;
            NSName serviceName = null;
            // The async flag selects one of two factory overloads: one with a single publishable
            // document, or one with a request document, a reply document and a service.
            boolean isAsync = getIsAsyncFromPipeline( cursor, pipeline);          
            if (isAsync) {
                                    
                publishableDocumentName =  getRequiredStringFromPipeline( cursor, pipeline, nodeName,
                                                                      "publishableDocumentName", 3040 );
                recordDef = IDataUtil.getIData( cursor, "recordDef" );
                recordObj = (NSRecord)IDataUtil.get( cursor, "recordObj" );
                boolean isJMSConfigured = isJMSConfiguredFromPipeline( cursor, pipeline, nodeName );
                Map JMSDetails = null;
                if(isJMSConfigured){
                	JMSDetails = new HashMap<String, String>();
                    JMSDetails.put("ConnectionAliasName", IDataUtil.getString( cursor, "ConnectionAliasName" ));
                    JMSDetails.put("DestinationName", IDataUtil.getString( cursor, "DestinationName" ));
                    JMSDetails.put("DestinationType", IDataUtil.getString( cursor, "DestinationType" ));
                }
                //
                //Retrieve parameters to creation execution mode
                //
                getLocalFromPipeline(cursor, pipeline, nodeName);
                getWaitTimeFromPipeline(cursor, pipeline, nodeName);
                // The async factory call receives both the record definition IData and any ready
                // NSRecord from the pipeline. Copy and move supply the NSRecord form.
                node = NotificationFactory.createListenerNotification( pkg, nodeNSName,notificationClassName,
                    adapterTypeName, listenerName, publishableDocumentName, recordDef, recordObj, nodeProperties,
                    true, isJMSConfigured, JMSDetails);
            } else {
                //
                // Validate and get request document
                //
                reqDocName = getRequiredStringFromPipeline( cursor, pipeline, nodeName,
                                                                      "requestDocumentName", 3040 );
                // Each document can arrive as an IData definition or as an NSRecord object. Either
                // may be absent, and both are passed to the factory as given.
                reqRecordDef = IDataUtil.getIData( cursor, "requestRecordDef" );
                reqRecordObj = (NSRecord)IDataUtil.get( cursor, "requestRecordObj" );
                //
                // Validate and get reply document
                //
                replyDocName = getRequiredStringFromPipeline( cursor, pipeline, nodeName,
                                                                      "replyDocumentName", 3040 );
                replyRecordDef = IDataUtil.getIData( cursor, "replyRecordDef" );
                replyRecordObj = (NSRecord)IDataUtil.get( cursor, "replyRecordObj" );
                //
                // Service Validation
                //
                serviceName = getServiceNameFromPipeline( cursor, pipeline, nodeName ); 
                //
                //Retrieve execution mode method
                //
                int mode = getModeFromPipeline(cursor, pipeline, nodeName);

                //
                //Retrieve parameters to creation execution mode
                //
                boolean isLocal = getLocalFromPipeline(cursor, pipeline, nodeName);
                // mode, local and waitTime fall back to their defaults when absent and are handed
                // to the synchronous factory overload unchanged.
                int waitTime = getWaitTimeFromPipeline(cursor, pipeline, nodeName);
                
                node = NotificationFactory.createListenerNotification( pkg, nodeNSName,notificationClassName,
                    adapterTypeName, listenerName, reqDocName, reqRecordDef, reqRecordObj, replyDocName,
                    replyRecordDef, replyRecordObj,
                    serviceName, nodeProperties, true,
                    mode, isLocal, waitTime);
            } 
            // After creation the notification instance is bound to its listener, so the listener
            // can call back this notification when requests arrive.
            ListenerNode lnode = ListenerManager.getManager().
                getListenerNode(node.getListenerNodeName());
            
            //*-- Register this notification in the listener so the latter
            //*-- may notify this client when requests come in.
            lnode.getListener().registerNotification((WmListenerNotification)node.getNotification());

            // The listener creation path reports a different status category from
            // createNotification, which passes 1 instead of 2.
            ISMNodeManager.statusChange(nodeName, 2, 0);
        } catch( DetailedServiceException de ) {
            throw de;
        } catch( DetailedException e ){
            throw DetailedServiceException.create( e ); 
        } catch (Throwable t) {
            throw DetailedServiceException.create(116, 3019, 
                new String[]{nodeName, t.getMessage()}, pipeline, t);    
        } finally {
            cursor.destroy();
        }
    }
    //------------------------------------ </create notifications> 

    //------------------------------------- <show-all services> 
    public static String[] queryPollingNotifications() {
        return getNotificationNamesByType(true);
    }

    public static  String[] queryListenerNotifications() {
        return getNotificationNamesByType(false);
    }
    
    /**
     * Takes a snapshot of the cached node names under the map lock. true selects polling nodes and
     * false selects listener nodes, and each entry is the node's full name.
     */
    private static String[] getNotificationNamesByType(boolean getPolling) {
        HashMap allNodes = getManager().allNodes;
        ArrayList nodeNameList;
        synchronized(allNodes) {
            nodeNameList = new ArrayList(allNodes.size());
        	Iterator iter = allNodes.values().iterator();
            while (iter.hasNext()) {
                NotificationNode node = (NotificationNode)iter.next();
                if (node.isPollingNotification() == getPolling) {
                    nodeNameList.add(node.getNSName().getFullName());
                }
            }
            nodeNameList.trimToSize();
        }
        return (String[])nodeNameList.toArray(
                new String[nodeNameList.size()]);
    }
    
    /**
     * Puts every cache key into "notificationNameList", polling and listener nodes alike.
     */
    public static void queryNotifications( IData pipeline ) 
        throws DetailedServiceException {
    
        String[] nodeNameList = queryNotifications();

        //
        // Return as cursor field
        //
        IDataCursor cursor = pipeline.getCursor();
        IDataUtil.put(cursor,"notificationNameList",nodeNameList);
        cursor.destroy();
    }
    
    /**
     * The keys are copied under the lock into an array of the same size, so the result cannot be
     * cut short by a concurrent change. Their order follows HashMap iteration and is not sorted.
     */
    public static  String[] queryNotifications() {  
        HashMap allNodes = getManager().allNodes;
        String[] nodeNameList;
        synchronized(allNodes) {  
            nodeNameList = new String[allNodes.size()];
            allNodes.keySet().toArray(nodeNameList);
        }
        return nodeNameList;
    }

    /**
     * Returns list of notification templates given an adapter type.
     */
    public static void queryNotificationTemplatesSupported( IData pipeline ) 
        throws DetailedServiceException {
            // Starts from the client locale. Nothing is written to the pipeline when the adapter
            // type or its adapter cannot be found.
            IDataCursor cursor = pipeline.getCursor();
            String adapterTypeName = null;     
            Locale locale = AdapterUtil.getClientLocale();
            WmAdapter adapter = null;
            try {            
                adapterTypeName = IDataUtil.getString(cursor, "adapterTypeName");  
                // The Throwable handler below catches everything thrown in this block, this
                // exception included, so callers receive it wrapped under code 3020.
                if (adapterTypeName == null) {
                    throw DetailedServiceException.create( 116, 3039,
                        "wm.art.notification.getNotificationTemplateList", pipeline );
                }
                // A "locale" key that is present but holds null keeps the client locale. Any other
                // value must be a Locale, or the cast fails.
                if (cursor.first("locale")) {
                    Object obj = cursor.getValue();
                    // If user provides null value, default to system locale
                    locale = obj==null? locale : (Locale)obj;
                }
                //-- Retrieve the adapter type
                WmAdapterType adapterType = (WmAdapterType)AdapterTypeManager.getAdapterType(adapterTypeName);
                if (adapterType != null) {
                    adapter = adapterType.getAdapter();
                    if (adapter != null) {
                        String[] notificationTemplateNameList = adapterType.getNotificationTemplateClassNames();
                        // One output row is built per template class name, in the order the
                        // adapter type lists them.
                        IData[] list = new IData[notificationTemplateNameList.length];
                        ClassLoader loader = adapterType.getClassLoader();
                        //*-- Load the target superclasses
                        Class classReqConn = Class.forName(REQ_CONN_CLASS,true,loader);
                        Class classPollNotif = Class.forName(POLL_NOTIF_CLASS,true,loader);
                        Class classAsyncNotif = Class.forName(ASYNC_NOTIF_CLASS,true,loader);                
                        for (int i=0; i<list.length; i++) {
                            String template = notificationTemplateNameList[i];
                            //*-- Load and check type is required
                            Class classNotif = Class.forName(template,true,loader);
                            classReqConn.isAssignableFrom(classNotif);
                            // The polling and async flags come from whether the template class
                            // extends or implements the polling or asynchronous notification type.
                            boolean polling = classPollNotif.isAssignableFrom(classNotif);
                            boolean async = classAsyncNotif.isAssignableFrom(classNotif);
                            // Resource keys are the template class name plus a suffix, for example
                            // "x.MyNotif.DESCRIPTION". A lookup failure falls back to an empty
                            // description, or to the class name as the display name.
                            String desc = null;
                            String desckey = template + ".DESCRIPTION";
                            try {
                                desc = adapter.getAdapterResourceBundleManager().getStringResource(desckey, locale);
                            } catch (Exception e) {
                                desc="";
                            }
                            String dname = null;
                            String dnamekey = template + ".DISPLAYNAME";
                            try {
                                dname = adapter.getAdapterResourceBundleManager().getStringResource(dnamekey, locale);
                            } catch (Exception e) {
                                dname = template;
                            }
                            // Each row holds "true"/"false" strings, with requiresConnection
                            // taking the same value as pollingNotification.
                            list[i] = IDataFactory.create( new Object[][]{
                                    {"notificationTemplate", template},
                                    {"displayName", dname},
                                    {"requiresConnection", (polling? "true" : "false")},
                                    {"pollingNotification", (polling? "true" : "false")},
                                    {"asyncCommunication", (async? "true" : "false")},
                                    {"description", desc},
                                });
                        }
                        IDataUtil.put(cursor,"notificationTemplateList",list);
                    } 
                } 
            } catch( Throwable t ) {
                throw DetailedServiceException.create( 116, 3020,
                    adapterTypeName, pipeline, t);
            } finally {
            cursor.destroy();
            }
        }
    //----------------------------- </show-all>

    //-------------------------- <show indiv. props>
    public static void queryNotificationProperties( IData pipeline ) throws
        DetailedServiceException {
	    // Writes a node's stored settings back into the pipeline. Which keys appear depends on
	    // whether the node is polling, listener async or listener sync.
	    IDataCursor cursor = pipeline.getCursor();
	    String nodeName = null;
	    try {
	        /**
	         * Notification name must be the full node name
	         * (interfaceName:nodeName).
	         */
	        NSName nodeNSName = getNodeNameFromPipeline(cursor, pipeline, 3051, 3052);
	        nodeName = nodeNSName.getFullName();
	        
	        // The node must be in the cache. getNotificationNode throws DetailedException for
	        // unknown names, and that exception is converted below.
	        NotificationNode node  = getManager().getNotificationNode(nodeName);
	        
	        IDataUtil.put(cursor, "notificationClassName", node.getNotificationClassName());
	        IDataUtil.put(cursor, "adapterTypeName", node.getAdapterTypeName());
	        IDataUtil.put(cursor, "notificationProperties", node.getNotificationProperties());
	        // The version string is parsed as an int, so a non-numeric version fails the query
	        // under code 3021.
	        IDataUtil.putInt(cursor, "notificationNodeVersion",Integer.parseInt(node.getVersion()));
	        
	        // Polling nodes always report asyncCommunication as true, together with their
	        // connection, publishable document and any JMS settings.
	        if(node.isPollingNotification()) {
	            IDataUtil.put(cursor,"pollingNotification",new Boolean(true));
	            IDataUtil.put(cursor,"asyncCommunication",new Boolean(true));
	            IDataUtil.put(cursor,"connDataNodeName",node.getConnectionDataNodeName());
	            IDataUtil.put(cursor,"publishableDocumentName",node.getPublishableDocumentName());
	            IDataUtil.put(cursor,"isJMSConfigured",node.isJMSConfigured());
	            if(node.isJMSConfigured()){
	            	IDataUtil.put(cursor,"DestinationType",node.getJMSDestinationType());
	            	IDataUtil.put(cursor,"DestinationName",node.getJMSDestinationName());
	            	IDataUtil.put(cursor,"ConnectionAliasName",node.getJMSConnectionAliasName());
	            }
	        }
	        else {
	            IDataUtil.put(cursor,"pollingNotification",new Boolean(false));
	            IDataUtil.put(cursor,"listenerNodeName",node.getListenerNodeName());
	            if (node.isAsynchronous()) {
	                IDataUtil.put(cursor,"asyncCommunication",new Boolean(true));
	                IDataUtil.put(cursor,"publishableDocumentName",node.getPublishableDocumentName());
	                IDataUtil.put(cursor,"isJMSConfigured",node.isJMSConfigured());
		            if(node.isJMSConfigured()){
		            	IDataUtil.put(cursor,"DestinationType",node.getJMSDestinationType());
		            	IDataUtil.put(cursor,"DestinationName",node.getJMSDestinationName());
		            	IDataUtil.put(cursor,"ConnectionAliasName",node.getJMSConnectionAliasName());
		            }
	            } else {
	                IDataUtil.put(cursor,"asyncCommunication",new Boolean(false));
	                IDataUtil.put(cursor,"requestDocumentName",node.getReqDocumentName());
	                IDataUtil.put(cursor,"replyDocumentName",node.getReplyDocumentName());
	                IDataUtil.put(cursor,"serviceName",node.getServiceName());
	                IDataUtil.put(cursor,"mode",node.getSyncEventModeValue());
                  // local and waitTime are written only for mode 1. Callers must not expect them
                  // for other modes.
                  if (node.getSyncEventModeValue() == 1) {
                    IDataUtil.put(cursor,"local",node.getSyncLocalPublish());
                    IDataUtil.put(cursor,"waitTime",node.getSyncWaitTime());
                  }
	            }
	        }
	    } catch( DetailedServiceException dse ) {
	        throw dse;
	    } catch( DetailedException e ){
	        throw DetailedServiceException.create( e ); 
	    } catch( Throwable t ) {
            throw DetailedServiceException.create( 116, 3021,
                nodeName, pipeline, t);
	    } finally {
	        cursor.destroy();
	    }
	}
    //--------------------------- </show>

    //*-- From here on down: ---------------------

    //------------------------------------ <update> 
    /**
     * EXPERIMENTAL: SUPPORTS ONLY POLLING NOTIFICATIONS
     */
    public static void updatePollingNotificationConnection(
        String nodeName, String connectionNodeName) throws DetailedServiceException {
            // Changes the connection only when the schedule state is 1, 4, 5 or 0. In any other
            // state, and for listener nodes, the method returns without changing the node.
            try {
                NotificationNode node = getInstance().getNotificationNode(nodeName);
                if (node.isPollingNotification()) {
                    int state = NotificationScheduler.getScheduleState(nodeName);
                    if (state == 1 || 
                        state == 4 ||
                        state == 5 ||
                        state == 0) 
                        {
                            // Order matters here: the new name is set, the scheduler is told to
                            // disable after the update, the notification is rebuilt from the node,
                            // and the node is registered again with the dependency manager.
                            node.setConnectionDataNodeName(connectionNodeName);
                            
                            // Need logic to disable/re-enable
                            NotificationScheduler.disableAfterUpdate( nodeName );
                            node.resetNotification();
                            // Register the change with the namespace
                            NSDependencyManager.current().register(node);
                        } else {
                            //TODO: disabled, remaining states
                            DetailedServiceException.create( 116, 3121,
                                nodeName);
                        }
                } else {
                    //TODO: Not a polling notification
                    DetailedServiceException.create( 116, 3120,
                        nodeName );
                }
            } catch( DetailedException e ) {
                throw DetailedServiceException.create( e ); 
            }
        }
 
    public static void updateListenerNotificationProperties ( IData pipeline ) 
                                    throws DetailedServiceException {
        updateNotificationProperties(pipeline);
    }    
           
    public static void updateNotificationProperties ( IData pipeline ) 
                                    throws DetailedServiceException {
        //
        // Get name/package fields from the pipeline
        // - nodeName: of the form "interfaceName:documentName"
        // - notificationProperties: document of type depending on the 
        //                           notification implementation
        //
        String nodeName = null;
        // resetNotif records whether the notification must be rebuilt. connSet and listenerSet
        // record whether a new connection or listener name was supplied, which decides later
        // whether old properties are kept.
        IDataCursor cursor = pipeline.getCursor();
        boolean resetNotif = false;
        boolean connSet = false;
        boolean listenerSet = false;
        try {
            NSName nodeNSName = getNodeNameFromPipeline( cursor, pipeline, 3053, 3054);
            nodeName = nodeNSName.getFullName();
            NotificationNode node = getManager().getNotificationNode(nodeName);
        
            // Edits are allowed only in schedule states 1 or 0 for polling nodes, and only while
            // the enabled flag is clear for listener nodes. Both cases otherwise fail with 3022.
            if (node.isPollingNotification()) {
                int scheduleState = NotificationScheduler.getScheduleState(nodeName);
                if (scheduleState != 1 &&
                    scheduleState != 0) {
                    throw DetailedServiceException.create( 116, 3022,
                        nodeName, pipeline);
                }
            } else {
                if (node.getEnabledStatus()) {
                    throw DetailedServiceException.create( 116, 3022,
                        nodeName, pipeline);
                }            
            }
            String origConnStr = null;
            String connStr = null;
            String origListenerStr = null;
            String listenerStr = null;
            // The original connection or listener name is saved before any change, so that the
            // rollback below can restore it. A null or empty new value leaves the current one in
            // place.
            if (node.isPollingNotification()) {
                origConnStr = node.getConnectionDataNodeName();
                connStr = IDataUtil.getString(cursor, "connDataNodeName");
                if (connStr != null && connStr.length() > 0) {
                    node.setConnectionDataNodeName(connStr);
                    resetNotif = true;
                    connSet = true;
                }
            } else {
                origListenerStr = node.getListenerNodeName();
                listenerStr = IDataUtil.getString(cursor, "listenerNodeName");
                if (listenerStr != null && listenerStr.length() > 0) {
                    node.setListenerNodeName(listenerStr);
                    resetNotif = true;
                    listenerSet = true;
                }
            }
            // The old service name is saved for rollback as well. Only the synchronous branch
            // changes it.
            String oldSvcName = node.getServiceName();
            //Service settings common to Asynchronous and non asynchronous listener setting
            if (!node.isAsynchronous()) {     
                NSName svc = getServiceNameFromPipeline( cursor, pipeline, nodeName );
                node.setServiceName(svc.getValue());
                int eventMode = getModeFromPipeline(cursor, pipeline, nodeName);
                node.setSyncEventModeValue(eventMode);
                if (eventMode == 1) {
                    boolean local = getLocalFromPipeline(cursor, pipeline, nodeName);
                    int waitTime = getWaitTimeFromPipeline(cursor, pipeline, nodeName);
                    node.setSyncLocalPublish(local);
                    node.setSyncWaitTime(waitTime);
                }             
                resetNotif = true;
            } else {
            	//change JMS  
            	boolean isJMSConfigured = isJMSConfiguredFromPipeline( cursor, pipeline, nodeName );
            	node.setJMSConfiguration(isJMSConfigured);
            	if(node.isJMSConfigured()) node.setNotificationJMSSettings(pipeline);
            	resetNotif = true;
            }        
            // Because && binds tighter than ||, the old properties are kept only when no
            // properties were given and a new connection (polling) or a new listener (listener)
            // was set. Omitting properties with no name change stores null.
            IData nodeProperties = IDataUtil.getIData( cursor, "notificationProperties" );
            IData oldNodeProperties = node.getNotificationProperties();
            //*-- if simply saving the connection node name, listener name set, 
            //*-- propagate notif props
            if ((node.isPollingNotification() && nodeProperties == null) &&
                connSet || (!node.isPollingNotification() && nodeProperties == null && 
                listenerSet)) {
                 //*- if setting connection name and no properties set, update
                 //   doesn't wipe out properties
                 nodeProperties = oldNodeProperties;
            }
            node.setNotificationProperties(nodeProperties);

            WmNotification notification = node.getNotification();

            // The properties are pushed into the current notification instance before any rebuild,
            // so event 0 below sees the new values.
            ClassHelper.setDataNodeProperties(notification, nodeProperties);    

            // A rebuild creates a new notification instance. notifyEvent below still uses the
            // instance fetched before the rebuild.
            if (resetNotif) {
                node.resetNotification();
                // Register the change with the namespace
                NSDependencyManager.current().register(node);
            }
            // If event 0 fails, the saved connection, listener and service names are restored, the
            // node is rebuilt, the old properties are reapplied, and the node is registered again.
            // Errors during this restore are ignored, and the original exception is then rethrown.
            try {
                notification.notifyEvent(0);
            } catch( Exception ex ) {
                // If the updateNotification event fails, restore the old notification
                try{
                    if (resetNotif) {
                        //*-- If reset node info, restore originals: connection or
                        //*-- listener name, replyService.
                        if (origConnStr!=null) {
                            node.setConnectionDataNodeName(origConnStr);
                        }
                        if(origListenerStr!=null) {
                            node.setListenerNodeName(origListenerStr);
                        }
                        if (oldSvcName!=null) {
                            node.setServiceName(oldSvcName);
                        }
                        node.resetNotification();
                    }                
                    node.setNotificationProperties(oldNodeProperties);

                    notification = node.getNotification();
                    ClassHelper.setDataNodeProperties(notification, oldNodeProperties); 
                    NSDependencyManager.current().register(node);
                } catch (Throwable t) {}
                // Rethrow the exception to be handled by caller
                throw( ex );
            }
        } catch( DetailedServiceException e ) {
            // A DetailedServiceException passes through unchanged. Anything else, including the
            // exception rethrown by the restore path, is wrapped as 3023 with the node name.
            throw e;
        } catch (Throwable t) {
            throw DetailedServiceException.create(116, 3023, 
                nodeName, pipeline, t);    
        } finally {
            cursor.destroy();
        }
    }

    //----------------------------------- </update> 

    //-------------------------------------- <delete> 

    public static void deleteAdapterNotification( IData pipeline )
                                    throws DetailedServiceException {
        // Deletes a node and its publishable document. A pipeline without nodeName returns without
        // doing anything or raising an error.
        IDataCursor cursor = pipeline.getCursor();
        String nodeName = null;
        try {	        		        
	        nodeName = IDataUtil.getString(cursor, NODE_NAME_KEY);
	        if(nodeName == null) return;
	        // Check that the notification is disabled prior to delete.
	        int scheduleState = NotificationScheduler.getScheduleState(nodeName);
	        // The delete proceeds only in schedule state 1 or 0; any other state fails with 3024.
	        if (scheduleState != 1 &&
	            scheduleState != 0) {
	            throw DetailedServiceException.create( 116, 3024,
	                nodeName, pipeline);
	        }
            NSName nodeNSName = NSName.create(nodeName);
		    // The node is looked up in the namespace, not in the cache, and a name with no
		    // namespace node is silently ignored.
		    NSNode node  = Namespace.current().getNode(nodeNSName);
		    
		    if (node != null) {
		    	NotificationNode notif = (NotificationNode)node;
		        // The publishable document lives in the node's own interface. For example, node
		        // "a.b:Poll" with document "PollDoc" gives "a.b:PollDoc".
		        NSName nodeNSName1 = NSName.create(
		            nodeNSName.getInterfaceName().toString(), notif.getPublishableDocumentName());
		        //*-----------------------------------------------------
		        //Retrieve logical delete/cascaded delete information from pipeline
		        // Create the IData to be derived from the current NSNode values, but
		        // also place the cascaded and logical delete information into the IData
		        // passed to the delete service.
		        boolean isCascaded = IDataUtil.getBoolean(cursor, "isCascaded");		     
                boolean isLogicalDelete = IDataUtil.getBoolean(cursor, "logical");
		        
                Object[][] o = new Object[][]{
	                    { "node_nsName", nodeNSName1.toString() }, 
					    { "node_pkg", notif.getPackage().getName().toString() },
		                { "isCascaded", String.valueOf(isCascaded)},
                        { "logical", isLogicalDelete}
	                    };	  

                WmNotification notification = notif.getNotification();
                // Event 1 is sent before any namespace deletion, while both the node and its
                // document still exist.
                notification.notifyEvent(1);
                // Delete the publishable document named by "nodeNSName1".
	            Service.doInvoke("wm.server.ns", "deleteNode", IDataFactory.create(o));
	        
                // Lastly, delete the adapter notification from the ns
	            IData nodeIData = notif.getValues().getIData();
	            // The logical flag is added to the node's own values IData, so the second
	            // deleteNode call receives it together with the node's identity.
	            nodeIData.getCursor().insertAfter("logical", isLogicalDelete);
                Service.doInvoke("wm.server.ns", "deleteNode", nodeIData);
                ISMNodeManager.statusChange(nodeName, 1, 1);
	        } 
        } catch( DetailedServiceException e ){
            throw e; 
        } catch (Throwable t ) {
            throw DetailedServiceException.create(116, 3025,
                nodeName, pipeline, t);    
	    } finally {
            cursor.destroy();
        }
    }

    public static void deleteListenerNotification(IData pipeline) throws DetailedServiceException {
        IDataCursor cursor = pipeline.getCursor();
        String nodeName = null;
        try {
            // Unlike the adapter variant, this method validates the name format first, so a
            // malformed name fails with 3043 or 3044 instead of being ignored.
            NSName nodeNSName = getNodeNameFromPipeline( cursor, pipeline, 3043, 3044);
            nodeName = nodeNSName.getFullName();
            NSNode node  = Namespace.current().getNode(nodeNSName);
            
            if (node != null) {
                NotificationNode notif = (NotificationNode)node;            
                // Polling nodes must be deleted through deleteAdapterNotification, and enabled
                // listener nodes must be disabled first.
                if( notif.isPollingNotification()) {
                    throw DetailedServiceException.create( 116, 3045,// Polling notification
                        nodeName, pipeline);
                }        
                if (notif.getEnabledStatus()) {
                    //*-- Check that the notification is disabled prior to delete.
                    throw DetailedServiceException.create( 116, 3024,
                        nodeName, pipeline);                
                }
                //
                //Proceed with deletion
                //
                String pkgName = notif.getPackage().getName().toString();
                // The node's values, package name and document names are captured before the
                // deletes, because they are read from the node that is about to be removed.
                IData nodeIData = notif.getValues().getIData();
                // isCascaded stays false for synchronous nodes. Only the async branch reads it
                // from the pipeline.
                boolean isCascaded = false;      
                boolean asyncNode = notif.isAsynchronous();
                WmNotification notification = notif.getNotification();
	            //*-----------------------------------------------------
	            //Retrieve logical delete/cascaded delete information from pipeline
                boolean isLogicalDelete = IDataUtil.getBoolean(cursor, "logical");
                // Add to notif node IData
                nodeIData.getCursor().insertAfter("logical", isLogicalDelete);
                // An async node has one publishable document, deleted before the node itself. A
                // synchronous node has request and reply documents, both deleted before the node.
                if (asyncNode) {
                    isCascaded = IDataUtil.getBoolean(cursor, "isCascaded");
                    NSName nodeNSName1 = NSName.create(
                            nodeNSName.getInterfaceName().toString(), notif.getPublishableDocumentName());
                    notification = notif.getNotification();
                    notification.notifyEvent(1);  
                    Object[][] o = new Object[][]{
                                { "node_nsName", nodeNSName1.toString() }, 
                                { "node_pkg", pkgName },
                                { "isCascaded", String.valueOf(isCascaded)},
	                            { "logical", isLogicalDelete}
                                };	                
                    Service.doInvoke("wm.server.ns", "deleteNode", IDataFactory.create(o));       
                    Service.doInvoke("wm.server.ns", "deleteNode", nodeIData);
                } else {
                    NSName nodeNSName1 = NSName.create(
                            nodeNSName.getInterfaceName().toString(), notif.getReqDocumentName());
                    NSName nodeNSName2 = NSName.create(
                            nodeNSName.getInterfaceName().toString(), notif.getReplyDocumentName());            
                    notification = notif.getNotification();
                    notification.notifyEvent(1);         
                    Object[][] o = new Object[][]{
                                { "node_nsName", nodeNSName1.toString() }, 
                                { "node_pkg", pkgName },
                                { "isCascaded", String.valueOf(isCascaded)},
	                            { "logical", isLogicalDelete}	                            
                                };	                
                    Service.doInvoke("wm.server.ns", "deleteNode", IDataFactory.create(o));
                    Object[][] o2 = new Object[][]{
                                { "node_nsName", nodeNSName2.toString() }, 
                                { "node_pkg", pkgName },
                                { "isCascaded", String.valueOf(isCascaded)},
	                            { "logical", isLogicalDelete}
                                };	                
                    Service.doInvoke("wm.server.ns", "deleteNode", IDataFactory.create(o2));
                    Service.doInvoke("wm.server.ns", "deleteNode", nodeIData);
                }
                // getListener may return null, for example when the listener is gone, and then the
                // notification is simply not unregistered from it.
                ListenerNode lnode = ListenerManager.getManager().getListener(notif.getListenerNodeName());
                if (lnode != null) {
                    lnode.getListener().unregisterNotification((WmListenerNotification)notification);
                }
                ISMNodeManager.statusChange(nodeName, 2, 1);
            } 
        } catch(DetailedServiceException e) {
            throw e;
        } catch (Throwable t) {
            throw DetailedServiceException.create(116, 3025, 
                nodeName, pipeline, t);
        } finally {
            cursor.destroy();
        }
    }
    
    //// </delete> 

    //// <copy>
    
    public static void copyListenerNotification( IData pipeline )
            throws DetailedServiceException {
                copyAdapterNotification( pipeline );
    }
    
    public static void copyAdapterNotification( IData pipeline )
            throws DetailedServiceException {

            Namespace.current();
            IDataCursor cursor = pipeline.getCursor();
            String nodeName = null;
            // 
            //Data used in copying operations
            //
            String newNodeName = null;
            String newPublishableDocumentName = null;
            String newPkg = null;
            try {
   	            
                // Both names are checked before anything else. The new name's errors use 3058 for
                // both missing and malformed values.
                NSName nodeNSName1 = getNodeNameFromPipeline( cursor, pipeline, 3027, 3031 );
                NSName nodeNSName2 = getNewNodeNameFromPipeline( cursor, pipeline, nodeNSName1, 3058, 3058 );
                nodeName = nodeNSName1.getFullName();

                // The target package is resolved from "newPkg", and the same value is read again
                // as a string so it can be passed to the create services.
                com.wm.app.b2b.server.Package pkg = getNewPackageFromPipeline( cursor, pipeline, nodeName, 3055, 3056 );
                newPkg = getRequiredStringFromPipeline( cursor, pipeline, nodeName,
                	NEW_PKG_NAME_KEY, 3055 );
                newNodeName = nodeNSName2.getFullName();
                boolean isLogicalDelete = IDataUtil.getBoolean(cursor, "logical");
                // When the logical flag is set, the checks for existing target nodes and documents
                // are skipped, which lets logical operations reuse existing names.
                if (!isLogicalDelete && ARTNSNodeUtil.ARTnodeExists(pkg, nodeNSName2)) {
                        //
                        // The new notification name must not already exist in the newpkg namespace
                        //
                        throw DetailedServiceException.create(116, 3032,
                            new String[]{nodeName, newNodeName}, pipeline);
                }
                
                NotificationManager nm = getManager();
                // The source must be in the cache. Its kind (polling, listener async or listener
                // sync) selects which document names are required and which create service is
                // called.
                NotificationNode notif  = nm.getNotificationNode(nodeName);
                if(notif.isPollingNotification()){
                	
                	newPublishableDocumentName = getRequiredStringFromPipeline( cursor, pipeline, nodeName,
                	NEW_PUB_DOC_NAME_KEY, 3055 );
                	NSName namePubDoc1 = NSName.create(
                		nodeNSName1.getInterfaceName().toString(), notif.getPublishableDocumentName());
                	NSName namePubDoc2 = NSName.create(
                		nodeNSName2.getInterfaceName().toString(), newPublishableDocumentName);
                	if (!isLogicalDelete && ARTNSNodeUtil.ARTnodeExists(pkg, namePubDoc2)) {
                		//*-- The pub doc of new notification, if it exists, must not conflict
                		//*-- with an existing doc.
                		throw DetailedServiceException.create(116, 3033, 
                				new String[]{nodeName, newPublishableDocumentName}, pipeline);
                	}
                	
                	// The cluster settings and schedule state are captured before the new node is
                	// created, so they can be reapplied to the copy afterwards.
                	IData clusterSettings = notif.getClusterSettings();
                    IData scheduleSettings = notif.getExtendedStatus();
                	// copyPubRecord builds the target record from the source fields. Its
                	// definition goes into "recordDef" for createNotification.
                	NSRecord rec1 = copyPubRecord(namePubDoc1, pkg, namePubDoc2);
                    // Create the new notification node
                    Object[][] oaa = new Object[][]{
                	    {NODE_NAME_KEY, newNodeName},
	                    {PKG_NAME_KEY, newPkg},
	                    {"notificationClassName", notif.getNotificationClassName()},
	                    {"notificationProperties", notif.getNotificationProperties()},
	                    {"publishableDocumentName", newPublishableDocumentName},
	                    {"recordDef", rec1.getAsData()},
                	    {"adapterTypeName", notif.getAdapterTypeName()},
                	    {"connDataNodeName", notif.getConnectionDataNodeName()},
		                {"isJMSConfigured", notif.isJMSConfigured()},
		                {"ConnectionAliasName", notif.getJMSConnectionAliasName()},
		                {"DestinationName", notif.getJMSDestinationName()},
		                {"DestinationType", notif.getJMSDestinationType()},
                	    {"logical", isLogicalDelete}
                    };
                	// createNotification receives the same field names it reads from a normal
                	// pipeline, including the source node's JMS settings, and any failure surfaces
                	// as a DetailedServiceException.
                	createNotification(IDataFactory.create(oaa));
                	// Carry the original schedule and cluster settings over
                	// to the new notification

                	NotificationNode newNode = nm.getNotificationNode(newNodeName);
                	// Failures while reapplying the schedule or cluster settings are ignored, so
                	// the copy still succeeds without them.
                	if(scheduleSettings != null) {
                		try {
                			NotificationScheduler.setSchedule(newNodeName, scheduleSettings); 
                		} catch (Throwable t) {}
                	}
                    if (clusterSettings != null) {
                    	try {
                    		newNode.setClusterSettings(clusterSettings);
                    	} catch (Throwable t) {}
                    }
   	        				
                } else if (notif.isAsynchronous()){
                    	
                    newPublishableDocumentName = getRequiredStringFromPipeline( cursor, pipeline, nodeName,
                        NEW_PUB_DOC_NAME_KEY, 3055 );
                    NSName namePubDoc1 = NSName.create(
                        nodeNSName1.getInterfaceName().toString(), notif.getPublishableDocumentName());
                    NSName namePubDoc2 = NSName.create(
                        nodeNSName2.getInterfaceName().toString(), newPublishableDocumentName);
                    if (!isLogicalDelete && ARTNSNodeUtil.ARTnodeExists(pkg, namePubDoc2)) {
                        //*-- The pub doc of new notification, if it exists, must not conflict
                        //*-- with an existing doc.
                        throw DetailedServiceException.create(116, 3033, 
                            new String[]{nodeName, newPublishableDocumentName}, pipeline);
                    }
                    // For an async listener copy, the new record goes in as the NSRecord
                    // "recordObj" instead of an IData definition.
                    NSRecord rec1 = copyPubRecord(namePubDoc1, pkg, namePubDoc2);
                    //
                    //Create new node
                    //     
                    Object[][] oaa = new Object[][]{
                	    {NODE_NAME_KEY, newNodeName},
	                    {PKG_NAME_KEY, newPkg},
                        {"notificationClassName", notif.getNotificationClassName()},
	                    {"notificationProperties", notif.getNotificationProperties()},	                    	                    
	                    {"adapterTypeName", notif.getAdapterTypeName()},
	                    {"listenerNodeName", notif.getListenerNodeName()},
	                    {"asyncCommunication", "true"},
                        {"recordObj", rec1},
               	        {"publishableDocumentName", newPublishableDocumentName},
		                {"isJMSConfigured", notif.isJMSConfigured()},
		                {"ConnectionAliasName", notif.getJMSConnectionAliasName()},
		                {"DestinationName", notif.getJMSDestinationName()},
		                {"DestinationType", notif.getJMSDestinationType()},
                	    {"logical", isLogicalDelete}
                    };
                    createListenerNotification(IDataFactory.create(oaa));   
                } else {
                	
                    //
                    // Comparable validation operations for the Request/Reply document pair
                    //
                    String newReqDocName = getRequiredStringFromPipeline( cursor, pipeline, nodeName,
                        NEW_REQ_DOC_NAME_KEY, 3055);
                    String newReplyDocName = getRequiredStringFromPipeline( cursor, pipeline, nodeName,
                        NEW_REPLY_DOC_NAME_KEY, 3055 );
                    NSName newNSReqName = NSName.create(
                        nodeNSName2.getInterfaceName().toString(), newReqDocName);
                    NSName newNSRepName = NSName.create(
                        nodeNSName2.getInterfaceName().toString(), newReplyDocName);
                    if (!isLogicalDelete && ARTNSNodeUtil.ARTnodeExists(pkg, newNSReqName)) {
                        //
                        // The new request document must not already exist in the newpkg namespace
                        //
                        throw DetailedServiceException.create(116, 3033, 
                            new String[]{nodeName, newReqDocName}, pipeline);
                    }   
                    if (!isLogicalDelete &&  ARTNSNodeUtil.ARTnodeExists(pkg, newNSRepName)) {
                        //
                        // The new reply document must not already exist in the newpkg namespace
                        //
                        throw DetailedServiceException.create(116, 3033, 
                            new String[]{nodeName, newReplyDocName}, pipeline);
                    }        
                    //
                    // Clone the request and reply documents under the new names
                    //
    		        NSName oldNSReqName = NSName.create(
    		                 nodeNSName1.getInterfaceName().toString(), notif.getReqDocumentName());
    		        // The request and reply records are deep-cloned under the new names, so the
    		        // copy keeps all of their fields.
    		        NSRecord newReqRecord = cloneRecord(oldNSReqName, pkg, newNSReqName);
    	
    		        NSName oldNSRepName = NSName.create(
    		                 nodeNSName1.getInterfaceName().toString(), notif.getReplyDocumentName());
    		       
                    NSRecord newRepRecord = cloneRecord(oldNSRepName, pkg, newNSRepName);
    		        //
    		        //Create new node
    		        //
                     Object[][] oaa = new Object[][]{
            	  	{NODE_NAME_KEY, newNodeName},
	                {PKG_NAME_KEY, newPkg},
            	  	{"notificationClassName", notif.getNotificationClassName()},
	                {"notificationProperties", notif.getNotificationProperties()},
	                {"adapterTypeName", notif.getAdapterTypeName()},
	                {"listenerNodeName", notif.getListenerNodeName()},
	                {"asyncCommunication", "false"},
		            {"requestDocumentName", newReqDocName},
		            {"requestRecordObj", newReqRecord},
		            {"replyRecordObj", newRepRecord},
		            {"replyDocumentName", newReplyDocName},
	                {"serviceName", notif.getServiceName()},
	                {"mode", notif.getSyncEventModeValue()},
		            {"local", notif.getSyncLocalPublish()},
		            {"waitTime", notif.getSyncWaitTime()},
            	    {"logical", isLogicalDelete}
                    };
            	    createListenerNotification(IDataFactory.create(oaa));
                }
            } catch( DetailedServiceException e ){
                throw e; 
            } catch (Throwable t ) {
                throw DetailedServiceException.create(116, 3026,
                    nodeName, pipeline, t);    
            } finally {
                cursor.destroy();
            }
    }

    /* Copy a publisable document to a new record */
    private static NSRecord copyPubRecord(
        NSName sourceNSName, com.wm.app.b2b.server.Package targetPkg, NSName targetNSName) throws IOException {	   
 
	    // The source record must exist in the namespace, or the cast result is null and getFields
	    // fails. The new record is empty and is given the target package.
	    Namespace ns = Namespace.current();
	    NSRecord sourceRecord = (NSRecord) ns.getNode(sourceNSName);
   
	    //*-- Create empty record 
	    NSRecord targetRecord = new NSRecord(ns, targetNSName.getFullName(),0);
	    targetRecord.setPackage(targetPkg);
	    // With four source fields, the loop copies indexes 0 to 2, each to the same position. A
	    // source with no fields copies nothing, because the bound becomes -1.
	    NSField[] fields = sourceRecord.getFields();
	    //*-- All fields of the source except the last one are copied.
	    for(int i = 0; i < fields.length - 1 ; i++)
         targetRecord.insertFieldAt(fields[i], i);
	        
	    return targetRecord;
    }
    
    private static NSRecord cloneRecord(
            NSName sourceNSName, com.wm.app.b2b.server.Package targetPkg, NSName targetNSName) 
                throws IOException {	   
        // The clone takes the target NSName, and its node name is set from that NSName's node
        // part, for example "Reply" from "c.d:Reply".
        Namespace ns = Namespace.current();
        NSRecord sourceRecord = (NSRecord)ns.getNode(sourceNSName);
        NSRecord recClone = (NSRecord)sourceRecord.deepClone();	               
        //*-----------------------------------------
        //*--   Reset node attributes
        //* 
        recClone.setNSName(targetNSName);
        recClone.setName(targetNSName.getNodeName().toString());        
        return recClone;
    }
    
    //// </copy>

    // <rename> <move/> <seperate process>
    public static void renameListenerNotification( IData pipeline )
        throws DetailedServiceException {
            renameAdapterNotification( pipeline );
    }
    
    //
    //ListenerNotification, PollingNotification rename API.  
    //Notification not supporting the logical delete inplementation required for rename will get a "read only"
    //error.
    public static void renameAdapterNotification( IData pipeline )
        throws DetailedServiceException {
        // Renames by copying the node to the new name with the same pipeline, then deleting the
        // original. The pipeline must therefore carry every key that the copy path needs.
        Namespace.current();
        IDataCursor cursor = pipeline.getCursor();
        String nodeName = null;
        try {
            //
            //First obtain names
            //
            NSName nodeNSName1 = getNodeNameFromPipeline( cursor, pipeline, 3027, 3031 );
            NSName nodeNSName2 = getNewNodeNameFromPipeline( cursor, pipeline, nodeNSName1, 3031, 3031 );
            nodeName = nodeNSName1.getFullName();
            nodeNSName2.getFullName();
 
            NotificationManager nm = getManager();
            NotificationNode notif  = nm.getNotificationNode(nodeName);
            boolean isPolling = notif.isPollingNotification();
  
            // Polling nodes in schedule state 3 or 2 cannot be renamed (3034), and listener nodes
            // must be disabled (3022).
            if (isPolling) {
                // Verify that the scheduled state is disabled/unscheduled before updating
                int scheduleState = NotificationScheduler.getScheduleState(nodeName);
	            if (scheduleState == 3 ||
	                scheduleState == 2) {
	                //-- Cannot rename a scheduled/enabled notification!
	                throw DetailedServiceException.create( 116, 3034, nodeName, pipeline);
	            }            
            } else {
                // Verify that the enabled state is disabled before updating
                if (notif.getEnabledStatus()) {
                    throw DetailedServiceException.create( 116, 3022,
                        nodeName, pipeline);
                }            
            }
            notif.getExtendedStatus();
            notif.getEnabledStatus();
            //
            //Two cases..For polling notifications we copy, then delete
            //
            if(isPolling){
            	// Copy runs first, so a failed copy leaves the original untouched. Delete then
            	// uses this pipeline's nodeName key, which still names the original.
            	copyAdapterNotification(pipeline); //*-- logical span
                try {
                    // If deleting the original fails, the freshly created copy is deleted by its
                    // newNodeName and the delete error is rethrown. If that cleanup itself throws,
                    // its exception replaces the original one.
                    deleteAdapterNotification(pipeline);
                } catch (Exception ea_pb_del) {
                    //
                    // Remove the node assumed to have been created.
                    //
                    // Delete existing references
                    String anName = IDataUtil.getString(cursor, NEW_NODE_NAME_KEY);
                    Object[][] oan = new Object[][]{{NODE_NAME_KEY,anName}};
                    deleteAdapterNotification(IDataFactory.create(oan));		        
                    throw ea_pb_del;  
                }
            } else {
                //For listener notifications we copy, then delete
            	copyListenerNotification(pipeline);               
                try {
                    deleteListenerNotification(pipeline);
                } catch (Exception el_pb_del) {
                    // Delete existing references
                    String lnName = IDataUtil.getString(cursor, NEW_NODE_NAME_KEY);
                    Object[][] oln = new Object[][]{{NODE_NAME_KEY,lnName}};
                    deleteListenerNotification(IDataFactory.create(oln));		        
                    throw el_pb_del;
                }
            }
        } catch( DetailedServiceException e ){
            throw e; 
        } catch( DetailedException de ) {
            throw DetailedServiceException.create( de );
        } catch (Throwable t) {
            throw DetailedServiceException.create(116, 3035,
                new String[]{nodeName, t.getMessage()}, pipeline, t);    
        } finally {
            cursor.destroy();
        }
    }

   /**
    *  Queries the statistical data for all the notifications 
    */
    public static void queryAllNotificationStatistics(IData pipeline) throws DetailedServiceException {		
        // Builds one entry per cached node, keyed by its cache name and holding that node's
        // statistics document, and returns it under "notificationStatistics".
        HashMap allNodes = getManager().allNodes;
        IData notificationStatistics = IDataFactory.create(); 
        IDataCursor cursor =  notificationStatistics.getCursor();
        Iterator nodeIterator = allNodes.keySet().iterator();
        //
        // Build a directory of statistics nodes
        //
        while(nodeIterator.hasNext()){
            String nodeName = (String) nodeIterator.next();
            NotificationNode node = (NotificationNode) allNodes.get(nodeName);
            IDataUtil.put( cursor, nodeName, node.getStatisticData());
        }
        cursor.destroy();

        IDataCursor pipelineCursor = pipeline.getCursor();
        IDataUtil.put(pipelineCursor, 
            "notificationStatistics", notificationStatistics);
        pipelineCursor.destroy();
    }
	

   /**
    * Query the statistical data for a notification node
    *
    * @param pipeline Contains notificationNodeName, the name of the notification node.
    */
    public static void queryNotificationStatistics(IData pipeline) 
        throws DetailedServiceException {	
               	
        IDataCursor pipelineCursor = pipeline.getCursor();
        // The node is looked up in the namespace by name. A missing node fails with 3036,
        // statistics are added only when it is a NotificationNode, and "nodeData" is always added.
        String nodeName =
   		    IDataUtil.getString(pipelineCursor,"notificationNodeName");
   		
        NSNode node = Namespace.current().getNode(nodeName);
        if(node == null) {
		    throw DetailedServiceException.create(116, 3036, 
		        nodeName, pipeline);
        }
        if (node instanceof NotificationNode) {
            NotificationNode notificationNode = (NotificationNode)node;
            IDataUtil.put(pipelineCursor, "nodeStatistics", notificationNode.getStatisticData());
        }
        IDataUtil.put(pipelineCursor, "nodeData", node.getValues());
        pipelineCursor.destroy();
    }

    public static void queryListenerNotificationWTypes(IData pipeline) throws DetailedServiceException {
        queryListenerNotifications();
    }
        
    public static void queryPollingNotificationWTypes(IData pipeline) throws DetailedServiceException {
        queryPollingNotifications();
    }
    
    
    public void setListenerNotificationStatus(String notifName,
            boolean enable) throws DetailedException {
    	// The node must be cached. Polling nodes are ignored here, because their status follows
    	// their schedule.
    	NotificationNode node = getNotificationNode(notifName);
    	WmNotification notification = node.getNotification();
    	//*-- polling notifications registered when scheduled.
    	if (!node.isPollingNotification()) {
    		// Enabling requires that the listener exists (3059), then sends events 4 and 3. The
    		// enabled flag is recorded only after both succeed, so a failed event leaves the flag
    		// unchanged.
    		if (enable) {
    			//*-- Be sure the listener is present; fail otherwise
    			String lnName = node.getListenerNodeName();
    			ListenerNode ln = ListenerManager.getManager().getListener(lnName);		
    			if (ln == null) {
    				throw new DetailedException(116, 3059, 
                            new String[]{notifName, lnName},
    						"com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle");
    			}
    			notification.notifyEvent(4);
    			notification.notifyEvent(3);	 
    			ISMNodeManager.statusChange(notifName, 2,
    					2);
    			node.setEnabledStatus(enable);
    		} else {
    			node.setEnabledStatus(enable);
    			try {
    				notification.notifyEvent(6);
    			} catch (Throwable t) {
    				ErrorManager.put(t, notifName);
    			}
    			try {
    				notification.notifyEvent(5);
    			} catch (Throwable t) {
    				ErrorManager.put(t, notifName);                
    			}
    			ISMNodeManager.statusChange(notifName, 2,
    					3);
    		}
    			
    	}
    }
    
    //----------------------------- </rename>
    
    //------------------------------------- <move> 
    
	//The same as our Object move API, the logical delete IData description should applied to 
	//the notification nodes for utilities to work properly.
	public static void moveListenerNotification(IData pipeline) throws DetailedServiceException {
		moveAdapterNotification(pipeline);
	}
	//The same as our Object move API, the logical delete IData description should applied to 
	//the notification nodes for utilities to work properly.
	public static void moveAdapterNotification(IData pipeline) throws DetailedServiceException {
		// Moves a node by creating a temporary copy in the target package, deleting the original,
		// then renaming the temporary node to the final name. The temporary names keep the target
		// namespace free of clashes during these steps.
		Namespace.current();
		IDataCursor cursor = pipeline.getCursor();
		String oldNodeName = null;
		String newNodeName = null;
		String newPublishableDocumentName = null;
		String tempPublishableDocumentName = null;
		String newReqDocName = null;
		String newReplyDocName = null;
		String tempReqDocName = null;
		String tempReplyDocName = null;
		String oldPkg = null;
		String newPkg = null;
		NSName nodeNSName1 = null;
		NSName nodeNSName2 = null;
		NSName nodeNSName3 = null;
		NSName namePubDoc1 = null;
		NSName namePubDoc2 = null;
		NSName namePubDoc3 = null;
		NSName newNSReqName = null;
		NSName newNSRepName = null;
		try {
			// Move uses its own error codes for the source name (3068, 3061) and for the new name
			// (3069).
			nodeNSName1 = getNodeNameFromPipeline(cursor, pipeline, 3068, 3061);
			oldNodeName = nodeNSName1.getFullName();
			// 
			//Analyze old name fields
			//
			int opos = 0;
			// opos splits interface from node, so for "a.b:Node" it is 3 and oldName is "Node".
			// The new name is split the same way below.
			if ((opos = oldNodeName.indexOf(':')) == 0) {
				throw DetailedServiceException.create(116, 3062, new String[]{oldNodeName}, pipeline);			
			}
			oldNodeName.substring(0, opos);
			String oldName = oldNodeName.substring(opos + 1);
			nodeNSName2 = getNewNodeNameFromPipeline(cursor, pipeline, nodeNSName1, 3069, 3069);
			newNodeName = nodeNSName2.getFullName();
			//
			//Analyze new name fields
			//
			int npos = 0;
			if((npos = newNodeName.indexOf(':')) == 0) {	
				throw DetailedServiceException.create(116, 3062, new String[]{newNodeName}, pipeline);				
			}			
			newNodeName.substring(0, npos);
			String newName = newNodeName.substring(npos + 1);
			//
			//Obtain old/new packages and ensure that new package exists
			//
			NSNode srcNode = Namespace.current().getNode(oldNodeName); 
			oldPkg = srcNode.getPackage().getName();
			com.wm.app.b2b.server.Package pkg = getNewPackageFromPipeline(cursor, pipeline, oldNodeName, 3063, 3064);
			newPkg = getRequiredStringFromPipeline(cursor, pipeline, oldNodeName, NEW_PKG_NAME_KEY, 3063);
			// Confirm the node names (after the interface part) match -- a move
			// keeps the node name and only changes its location.
			if(!(oldName.equalsIgnoreCase(newName))){
				throw DetailedServiceException.create(116, 3065, new String[]{oldName, newName}, pipeline);
			}
            //
            // Find a temporary node name that does not yet exist in the new package
            //
			//*-- t is the temp name index
			int t = 1;
			String tempSuff = "Temp" + t;
			String tempNodeName = null;
			tempNodeName = newNodeName + tempSuff;
			nodeNSName3 = NSName.create(tempNodeName);
			while(ARTNSNodeUtil.ARTnodeExists(pkg, nodeNSName3)){
			    t += 1;
			    tempSuff = "Temp" + t;
			    tempNodeName = nodeNSName2 + tempSuff;
			    nodeNSName3 = NSName.create(tempNodeName);
			}
			NotificationManager nm = getManager();
			NotificationNode notif  = nm.getNotificationNode(oldNodeName);
			boolean isPolling = notif.isPollingNotification();
			// The temporary document name takes the same counting suffix, for example "NewDoc"
			// becomes "NewDocTemp1", then "NewDocTemp2", checked inside the target interface.
			if (isPolling) {
				newPublishableDocumentName = getRequiredStringFromPipeline( cursor, pipeline, oldNodeName,
                NEW_PUB_DOC_NAME_KEY, 3063 );
				namePubDoc1 = NSName.create(
					nodeNSName1.getInterfaceName().toString(), notif.getPublishableDocumentName());
				namePubDoc2 = NSName.create(
					nodeNSName2.getInterfaceName().toString(), newPublishableDocumentName);
				//*-- find a temporary name for pub doc in new ifc
				int t1 = 1;
				String tempSuff1 = "Temp" + t1;
				tempPublishableDocumentName = newPublishableDocumentName + tempSuff1;
				namePubDoc3 = NSName.create(nodeNSName2.getInterfaceName().toString(),
	                    tempPublishableDocumentName);
				while (ARTNSNodeUtil.ARTnodeExists(pkg, namePubDoc3)) {
				    t1++;
				    tempSuff1 = "Temp" + t1;
				    tempPublishableDocumentName = newPublishableDocumentName + tempSuff1;
				    namePubDoc3 = NSName.create(nodeNSName2.getInterfaceName().toString(),
				        tempPublishableDocumentName);
				}
			} else if (notif.isAsynchronous()){
				newPublishableDocumentName = getRequiredStringFromPipeline( cursor, pipeline, oldNodeName,
                NEW_PUB_DOC_NAME_KEY, 3063 );
				namePubDoc1 = NSName.create(
					nodeNSName1.getInterfaceName().toString(), notif.getPublishableDocumentName());
				namePubDoc2 = NSName.create(
					nodeNSName2.getInterfaceName().toString(), newPublishableDocumentName);
				//*-- find a temporary name for pub doc in new ifc
				int t2 = 1;
				String tempSuff2 = "Temp" + t2;
				tempPublishableDocumentName = newPublishableDocumentName + tempSuff2;
				namePubDoc3 = NSName.create(nodeNSName2.getInterfaceName().toString(),
	                                        tempPublishableDocumentName);
				while (ARTNSNodeUtil.ARTnodeExists(pkg, namePubDoc3)) {
				    t2++;
				    tempSuff2 = "Temp" + t2;
				    tempPublishableDocumentName = newPublishableDocumentName + tempSuff2;
				    namePubDoc3 = NSName.create(nodeNSName2.getInterfaceName().toString(),
				        tempPublishableDocumentName);
				}
			} else {
				// Synchronous nodes need temporary names for both the request and the reply
				// document, and each is searched independently with its own counter.
				newReqDocName = getRequiredStringFromPipeline(cursor, pipeline, oldNodeName,
		         NEW_REQ_DOC_NAME_KEY, 3063);
				newReplyDocName = getRequiredStringFromPipeline(cursor, pipeline, oldNodeName,
			        NEW_REPLY_DOC_NAME_KEY, 3063 );
				//*-- find a temporary name for the request doc in new ifc
				int t3 = 1;
				String tempSuff3 = "Temp" + t3;
				tempReqDocName = newReqDocName + tempSuff3;
				newNSReqName = NSName.create(nodeNSName2.getInterfaceName().toString(),
			          tempReqDocName);
				while (ARTNSNodeUtil.ARTnodeExists(pkg, newNSReqName)) {
					t3++;
					tempSuff3 = "Temp" + t3;
					tempReqDocName = newReqDocName + tempSuff3;
					newNSReqName = NSName.create(nodeNSName2.getInterfaceName().toString(),
				          tempReqDocName);
				}
				//
				//Obtain temp new reply document file name
				//*-- find a temporary name for the reply doc in new ifc
				int t4 = 1;
				String tempSuff4 = "Temp" + t4;
				tempReplyDocName = newReplyDocName + tempSuff4;
				newNSRepName = NSName.create(nodeNSName2.getInterfaceName().toString(),
					tempReplyDocName);
				while (ARTNSNodeUtil.ARTnodeExists(pkg, newNSRepName)) {
					t4++;
					tempSuff4 = "Temp" + t4;
					tempReplyDocName = newReplyDocName + tempSuff4;
					newNSRepName = NSName.create(nodeNSName2.getInterfaceName().toString(),
				    tempReplyDocName);
				}
			}
			// The state is checked only after all names have been resolved. Polling nodes in
			// schedule state 3 or 2, or enabled listener nodes, cannot be moved (3066).
			if (isPolling) {
				// Verify that the scheduled state is disabled before updating
				int scheduleState = NotificationScheduler.getScheduleState(oldNodeName);
				if (scheduleState == 3 || 
                    scheduleState == 2) {
					//-- Cannot move a scheduled notification!
					throw DetailedServiceException.create( 116, 3066, oldNodeName, pipeline); 
				}            
			} else {
				// Verify that the enabled state is disabled before updating
               if (notif.getEnabledStatus()) {
                   throw DetailedServiceException.create( 116, 3066, oldNodeName, pipeline);
               }            
			}
			// The schedule settings are captured before the original is deleted, because they are
			// reapplied to the temporary node.
			IData scheduleSettings = notif.getExtendedStatus();
			notif.getEnabledStatus();
			//
			//Proceed seperately for polling and listener notifications
			//
			boolean isLogicalDelete = IDataUtil.getBoolean(cursor, "logical");
			if(isPolling) {
			    // The polling sequence is: copy the document to its temporary name, create the
			    // temporary node, reapply the schedule, delete the original through this pipeline,
			    // then rename the temporary node to the final names.
			    NSRecord rec1 = copyPubRecord(namePubDoc1, pkg, namePubDoc3);
						
				//*-- create temp node in target location	
				Object[][] oaa = new Object[][]{
        	    	{NODE_NAME_KEY, tempNodeName},
                	{PKG_NAME_KEY, newPkg},
                	{"notificationClassName", notif.getNotificationClassName()},
                	{"notificationProperties",   
                	    notif.getNotificationProperties()},
                	{"publishableDocumentName", tempPublishableDocumentName},
                	{"recordDef", rec1.getAsData()},
                	{"adapterTypeName", notif.getAdapterTypeName()},
                	{"connDataNodeName", notif.getConnectionDataNodeName()},
                	{"logical", isLogicalDelete}
                    };
        	    		
        	 	createNotification(IDataFactory.create(oaa));	
        	 	// the moved notification keeps its schedule, as a copy does
        	 	if (scheduleSettings != null) NotificationScheduler.setSchedule(tempNodeName, scheduleSettings);
        	 	//*-- delete old notification node and its references
        	 	deleteAdapterNotification(pipeline);
        	 	//*-- rename new node and its references
        	 	Object[][] obb = new Object[][]{
        	 	    { NODE_NAME_KEY, tempNodeName},
        	 	    { NEW_NODE_NAME_KEY, newNodeName},
        	 	    { NEW_PKG_NAME_KEY, newPkg },
        	 	    { NEW_PUB_DOC_NAME_KEY, newPublishableDocumentName },
        	 	    {"logical", isLogicalDelete}
        	 	};
				// The rename performs another copy and delete, so the temporary node and document
				// end up under the requested names in the new package.
				renameAdapterNotification(IDataFactory.create(obb));
			} else if (notif.isAsynchronous()) { 
			    // Async listener nodes follow the same temporary create, delete and rename
			    // sequence, with the document passed as an NSRecord.
			    NSRecord rec1 = copyPubRecord(namePubDoc1, pkg, namePubDoc3);
				//
				//Create new node in temp location
				//    	
				Object[][] oaa = new Object[][]{
                	{NODE_NAME_KEY, tempNodeName},
                	{PKG_NAME_KEY, newPkg},
                	{"notificationClassName", notif.getNotificationClassName()},
                	{"notificationProperties", 
                	    notif.getNotificationProperties()},
                	{"adapterTypeName", notif.getAdapterTypeName()},
                	{"listenerNodeName", notif.getListenerNodeName()},
                	{"asyncCommunication", "true"},
                	{"recordObj", rec1},
                    {"publishableDocumentName", tempPublishableDocumentName},
                	{"logical", isLogicalDelete}
                };
				createListenerNotification(IDataFactory.create(oaa));
				//*-- delete the old node and its references
				deleteListenerNotification(pipeline);
				//*-- rename the temp node and its references
				Object[][] obb = new Object[][] {
                	{NODE_NAME_KEY, tempNodeName},
                	{NEW_NODE_NAME_KEY, newNodeName},
                	{NEW_PKG_NAME_KEY, newPkg},
                	{NEW_PUB_DOC_NAME_KEY, newPublishableDocumentName},
                	{"logical", isLogicalDelete}
                 };
				renameListenerNotification(IDataFactory.create(obb));
			} else {
		        // The request and reply records are cloned directly under their temporary names,
		        // and rename later moves them to the final names.
		        NSName oldNSReqName = NSName.create(
		                 nodeNSName1.getInterfaceName().toString(), notif.getReqDocumentName());
		        NSRecord newReqRecord = cloneRecord(oldNSReqName, pkg, newNSReqName);
	
		        NSName oldNSRepName = NSName.create(
		                 nodeNSName1.getInterfaceName().toString(), notif.getReplyDocumentName());
		       
		        NSRecord newRepRecord = cloneRecord(oldNSRepName, pkg, newNSRepName);

		        //
		        //Create temp node instance
		        //
   		        Object[][] oaa = new Object[][]{
                	{NODE_NAME_KEY, tempNodeName},
                	{PKG_NAME_KEY, newPkg},
		            {"notificationClassName", notif.getNotificationClassName()},
		            {"notificationProperties", 
                	    notif.getNotificationProperties()},
		            {"adapterTypeName", notif.getAdapterTypeName()},
		            {"listenerNodeName", notif.getListenerNodeName()},
		            {"asyncCommunication", "false"},
		            {"requestDocumentName", tempReqDocName},
		            {"requestRecordObj", newReqRecord},
		            {"replyRecordObj", newRepRecord},
		            {"replyDocumentName", tempReplyDocName},
		            {"serviceName", notif.getServiceName()},
		            {"logical", isLogicalDelete}
                };
		        createListenerNotification(IDataFactory.create(oaa));
		        //
		        //Delete original
		        //
			    deleteListenerNotification(pipeline);
			    //
			    //Rename temp/new
			    //
     	 	    Object[][] obb = new Object[][]{
        	 	    { NODE_NAME_KEY, tempNodeName},
        	 	    { NEW_NODE_NAME_KEY, newNodeName},
        	 	    { NEW_PKG_NAME_KEY, newPkg },
        	 	    { NEW_REQ_DOC_NAME_KEY, newReqDocName },
        	 	    { NEW_REPLY_DOC_NAME_KEY, newReplyDocName },
                	{"logical", isLogicalDelete}
        	 	};
				renameListenerNotification(IDataFactory.create(obb));       
			}	
		} catch( DetailedServiceException e ){
		    throw e; 
		} catch (Throwable t) {
		    // Any failure other than a DetailedServiceException is wrapped as 3067 with the old
		    // node name. Steps that already ran are not undone here.
		    throw DetailedServiceException.create(116, 3067,
		        oldNodeName, pipeline, t);    
		} finally {
		    cursor.destroy();
		}	
	}
    
    //------------------------------------- </move> 

    //------------------ <document meta props> 

    public static void setNotificationDocumentProperties(IData pipeline)
       throws DetailedServiceException {
        // Converts the supplied record definitions into NSRecords, lets the node adjust them, then
        // writes the adjusted definitions back under the same keys.
        IDataCursor cursor = pipeline.getCursor();
        try {
          String nodeName = IDataUtil.getString(cursor, "notificationName");
          IData nodeProperties = IDataUtil.getIData(cursor, "templateProperties");
          IData replyRecordDefData = IDataUtil.getIData(cursor, "replyRecordDef");
          IData requestRecordDefData = IDataUtil.getIData(cursor, "recordDef");
          NotificationNode node = getManager().getNotificationNode(nodeName);
          // getNotificationNode already throws for unknown names, so a null node here appears only
          // if the cache holds a null value.
          if (node == null) {
            throw DetailedServiceException.create(117, 4032, 
                                                   nodeName==null? "<???>" : nodeName, pipeline); 
          }
          NSRecord replyRec = null;
          if (replyRecordDefData != null) replyRec = NSRecord.createRecord(Namespace.current(), (IData) replyRecordDefData);
          NSRecord requestRec = null;
          if (requestRecordDefData != null) requestRec = NSRecord.createRecord(Namespace.current(), (IData) requestRecordDefData);
          NotificationManager.setNotificationDocumentProperties(nodeProperties, node, replyRec, requestRec);
          // The records are changed in place by the node, so writing them back returns the node's
          // adjustments to the caller.
          if (replyRec != null) IDataUtil.put(cursor, "replyRecordDef", replyRec.getAsData());
          if (requestRec != null) IDataUtil.put(cursor, "recordDef", requestRec.getAsData());

      } catch( DetailedServiceException dse ) {
          throw dse;
      } catch( Throwable t ) {
          throw DetailedServiceException.create(114, 243,
              "setNotificationDocumentProperties",
            pipeline, t
          );
      }
      finally {
          cursor.destroy();
      }
    }


    /**
     * Each non-null record is wrapped as the only field of a new record before the node adjusts
     * it. A null record is passed on as null.
     */
    public static void setNotificationDocumentProperties(IData nodeProperties, NotificationNode node, NSRecord replyRec, NSRecord requestRec) throws DetailedException {
        //*-- Wrap each given record in a new record and let the node
        //*-- adjust its document properties.
        NSRecord wrappedReplyRec = null;
        if (replyRec != null) {
            wrappedReplyRec = new NSRecord(Namespace.current());
            wrappedReplyRec.addField(replyRec);
        }
        NSRecord wrappedRequestRec = null;
        if (requestRec != null) {
            wrappedRequestRec = new NSRecord(Namespace.current());
            wrappedRequestRec.addField(requestRec);
        }
        node.adjustDocumentProperties(wrappedReplyRec, wrappedRequestRec, nodeProperties);
    }

    //------------------ </document meta props> 
    
    static boolean isConnectionUsed(String adapterTypeName, String connectionAlias) {
        // Returns true as soon as any cached node uses the given connection data node name. An
        // empty cache, or no match, gives false.
        Iterator it = getManager().allNodes.values().iterator();
        while(it.hasNext()) {
        	NotificationNode node = (NotificationNode)it.next();
            if(connectionAlias.equals(node.getConnectionDataNodeName()))
            	return true;
        }
        return false;
    }
    
    public static void saveUserForSynchronousNotification(IData pipeline) throws DetailedServiceException{
    	// The user name is read from a pipeline key equal to the node name itself; for node
    	// "a.b:Notif", the value under "a.b:Notif" is used.
    	String nodeName = ValuesEmulator.getString(pipeline, "_nodeName");
    	String userName = ValuesEmulator.getString(pipeline, nodeName);
    	String adapterTypeName = ValuesEmulator.getString(pipeline, "adapterTypeName");
    	Iterator it = getManager().allNodes.values().iterator();
    	while (it.hasNext()) {
    		NotificationNode node = (NotificationNode) it.next();
    		if (adapterTypeName.equals(node.getAdapterTypeName()) && node.getNSName().getFullName().equals(nodeName)){
    			try {
    				// The user is saved only while the node is disabled. Enabled nodes are skipped
    				// without an error, and a save failure is reported as 3106.
    				if (node.getEnabledStatus() == false) {  // if not enabled
    					node.setUserName(userName);
    					ARTNSNodeUtil.saveNode(node);
    				}
                } catch (DetailedException de) {
                    throw DetailedServiceException.create( 116, 3106, nodeName, pipeline, de);
                }
    		}
    	}
    }
    public static void adapterEnabledForListenerNotificationUser(IData pipeline) throws DetailedServiceException {
    	// Reports whether the adapter's package name appears in the server property, stored in the
    	// pipeline as the string "true" or "false".
    	String adapterTypeName = (String)IDataExt.get(pipeline,"adapterTypeName");
    	
    	//*-- An adapter is enabled when its package name is listed in the
    	//*-- semicolon-separated server property.
    	String adaptersStr = Config.getProperty("watt.art.synchronousNotification.selectExecuteUser");
    	adaptersStr = (adaptersStr == null) ? "" : adaptersStr;
        // The list is sorted because Arrays.binarySearch requires sorted input. For example,
        // "WmB;WmA" becomes ["WmA", "WmB"] before the search.
        String[] adapters = adaptersStr.split(";");
        Arrays.sort(adapters);
        
    	AdapterType type = AdapterTypeManager.getAdapterType(
        	adapterTypeName);
    	boolean adapterEnabledForLNUser = Arrays.binarySearch(adapters, type.getAdapterPackageName()) >= 0;
    	
    	IDataExt.set(pipeline, "adapterEnabledForLNUser", new Boolean(adapterEnabledForLNUser).toString());
    }
    
    public IData[] syncWithLatestListenerNotifications(String adapterTypeName, 
    		IData[] contents) 
                    throws DetailedException {
        new ArrayList();
        // The result has one slot per entry in contents. Rows are filled in cache iteration order,
        // not in the order of contents, and slots that are not filled stay null.
        IData[] datas = new IData[contents.length];
        int ii = 0; 

        synchronized(allNodes) {
        	Iterator iter = allNodes.values().iterator();
            while (iter.hasNext()) {
                NotificationNode node = (NotificationNode)iter.next();
                if (!node.isPollingNotification() && 
                		node.getAdapterTypeName().equals(adapterTypeName)) {
                	String fullName = node.getNSName().getFullName();
                	for (int i=0; i<contents.length; i++) {
                		// Each listener node of the adapter type is matched against every entry's
                		// notificationNodeName, so a name listed twice produces two rows.
                		if (fullName.equals(ValuesEmulator.getString(contents[i], "notificationNodeName"))) {
                            IData data = IDataFactory.create();
                            IDataCursor cur = data.getCursor();
                            cur.first();
    
                            cur.insertAfter("notificationNodeName", fullName);
                            cur.insertAfter("packageName", 
                            		node.getPackage().getName());
                            cur.insertAfter("notificationEnabled", node.getEnabledStatus() ? "yes" : "no");
                            cur.insertAfter("asyncCommunication", node.isAsynchronous() ? "yes" : "no");
                            cur.insertAfter("notificationEvent", node.isPublishToEventbus());
                            // Unlike getAllListenerNotificationDisplay, serviceUser is added only
                            // for synchronous notifications, and only when user selection is
                            // enabled for the adapter type.
                            if(WmSynchronousNotification.selectUserForExecuteService(adapterTypeName)){
	                            if(node.getNotification() instanceof WmSynchronousNotification){
	                            	cur.insertAfter("serviceUser", node.getUserName());
		                            cur.insertAfter("synchronousNotification", "yes");
	                            }else{
	                            	cur.insertAfter("synchronousNotification", "no");
	                            }
                            }
                            cur.destroy();
                            datas[ii++] = data;
                        }
                	}
                }
            }
        }
        return datas;
    }
}
