/*
 * Builds adapter notification nodes and the request, reply or publishable documents they depend
 * on, registers them in the current namespace, and caches them with NotificationManager.
 * createFromNodeDef rebuilds a node from a stored definition, while the public create methods pass
 * into a synchronous builder (request plus reply document) or an asynchronous builder (one
 * publishable document). Both builders read a "logical" flag and a nested "notificationProperties"
 * document from the supplied properties, reject an existing notification name unless logical, and
 * remove existing documents with the target names. They then set the node's properties and check
 * that its notification class matches the sync or async kind. If a document cannot be built, the
 * node already created is removed through the wm.server.ns deleteNode service before the error is
 * rethrown.
 */
package com.wm.pkg.art.ns;

import com.wm.adk.notification.WmAsynchronousNotification;
import com.wm.adk.notification.WmNotification;
import com.wm.adk.notification.WmSynchronousNotification;
import com.wm.app.b2b.broker.conv.Transformer;
import com.wm.app.b2b.server.Package;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ns.NSPluginNodeFactory;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordUtil;
import com.wm.pkg.art.AdapterRuntimeGlobals;
import com.wm.pkg.art.error.DetailedException;
import com.wm.pkg.art.error.ErrorManager;
import com.wm.pkg.art.isproxy.UUID;
import com.wm.util.Values;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

public class NotificationFactory implements NSPluginNodeFactory {

    /**
    * Returns a NotificationNode configured from the given NSName and Values objects
    * and adds it to the in-memory notification cache.
    */
    public NSNode createFromNodeDef(Package pkg, NSName nsName, Values nodeDef) {
        // retVal starts null, so a constructor failure is only reported to ErrorManager and null
        // is returned; a later failure is also attached to the node, which is still returned
        // rather than rethrown.
        NotificationNode retVal = null;
        try
        {
            retVal = new NotificationNode(Namespace.current(),pkg,nsName);
            retVal.setValues(nodeDef);
            retVal.setNSName(nsName);
            // Caching comes last, so a node whose values failed to apply is never put in the
            // notification cache.
            NotificationManager.getManager().cacheNode(retVal);
        }
        catch (RuntimeException t)
        {
            if (retVal != null) {retVal.setError(t);}
            ErrorManager.put(t,nsName.getFullName());
        }
        return retVal;
    }

    /**
     * Listener-driven synchronous variant: forwards with polling=false, so liNodeName is stored
     * under "listenerNodeName".
     */
    public static NotificationNode createListenerNotification(Package pkg, NSName nsName,
            String notiClassName, String adapterClassName, String liNodeName,
            String reqDocName, IData reqRec, NSRecord reqRecObj, String replyDocName, IData replyRec, NSRecord replyRecObj,
            NSName serviceName, IData notiProperties, boolean saveToFile, int waitMode, boolean localPublish, int waitTime)
    throws IOException, DetailedException
    {
    	return createSyncNotification( pkg, nsName, notiClassName, adapterClassName, liNodeName, reqDocName, reqRec, reqRecObj, replyDocName, replyRec, replyRecObj,
        				serviceName, notiProperties, saveToFile, false, waitMode, localPublish, waitTime );
    }
    
    /**
     * Listener-driven asynchronous variant: passes the publishable record object through with
     * polling=false.
     */
    public static NotificationNode createListenerNotification(Package pkg, NSName nsName,
                                                String notiClassName, String adapterClassName, String liNodeName,
                                                String pubDocName, IData pubRec, NSRecord pubRecObj, IData notiProperties,
                                                boolean saveToFile, boolean jmsConfiguration, Map jmsDetails)
                                                throws IOException, DetailedException {

		
		return createAsyncNotification( pkg, nsName, notiClassName, adapterClassName, liNodeName, pubDocName, notiProperties,
									saveToFile, pubRec, pubRecObj, false, jmsConfiguration, jmsDetails);
    }

     /**
      * Polling asynchronous variant: polling=true stores CDNodeName under "connDataNodeName", and
      * no record object is passed, so the document comes from pubRec or starts empty.
      */
     public static NotificationNode createNotification(Package pkg, NSName nsName,
                                                String notiClassName, String adapterClassName, String CDNodeName,
                                                String pubDocName, IData notiProperties, 
                                                boolean saveToFile, IData pubRec, boolean jmsConfiguration, Map jmsDetails)
                                                throws IOException, DetailedException {
	    return createAsyncNotification( pkg, nsName, notiClassName, adapterClassName, CDNodeName, pubDocName, notiProperties,
									      saveToFile, pubRec, null, true, jmsConfiguration, jmsDetails);

    }

    // create synchronous notification, (includes creating the request/reply record documents)
    private static NotificationNode createSyncNotification(Package pkg, NSName nsName,
                                                String notiClassName, String adapterClassName, String LDNodeName,
                                                String reqDocName, IData reqRec, NSRecord reqRecObj, String replyDocName, IData replyRec, NSRecord replyRecObj,
                                                NSName serviceName, IData notiProperties, 
                                                boolean saveToFile, boolean polling, int waitMode, boolean localPublish, int waitTime)
                                                throws IOException, DetailedException
    {
        Namespace ns = Namespace.current();

		IDataCursor cursorProps = null;
		// The cursor stays null when no properties were supplied.
		if( notiProperties!=null )
		{
			cursorProps = notiProperties.getCursor();
		}
		boolean isLogicalDelete = IDataUtil.getBoolean( cursorProps, "logical" );
		// notiProperties is replaced by its nested "notificationProperties" entry; the stored node
		// data and the document properties below use only that inner document.
		notiProperties = IDataUtil.getIData( cursorProps, "notificationProperties" );

		// The name check is skipped for a logical delete; otherwise an existing node of that name
		// fails with error 3015 before anything is changed.
		if(!isLogicalDelete)
		{
		        // the notification nsName already exists
			if (ARTNSNodeUtil.ARTnodeExists(pkg,nsName)) {
	            throw new DetailedException(116,
	                                  3015, new String[]{nsName.getFullName()}, "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle");
	        }
		}
		
		//nsName of the req/reply records
		NSName reqNSName = NSName.create(nsName.getInterfaceName().toString(), reqDocName);
        // Both the request and reply documents are named inside the notification's own interface,
        // using reqDocName and replyDocName.
        NSName replyNSName = NSName.create(nsName.getInterfaceName().toString(), replyDocName);
        
        //if the request/reply records already exist, delete them before they are recreated
        //skip this step for a logical delete
        try
        {
        	// Stale documents are deleted without cascading, and only when not logical; any
        	// failure becomes error 3047 carrying the notification name and the cause's message.
        	if(!isLogicalDelete && ARTNSNodeUtil.ARTnodeExists(pkg, reqNSName) )
        	{
        		deleteRecord(reqNSName, false, isLogicalDelete);
        	}
        	if(!isLogicalDelete && ARTNSNodeUtil.ARTnodeExists(pkg, replyNSName) )
        	{
        		deleteRecord(replyNSName, false, isLogicalDelete);
        	}
        }
        catch(Throwable t)
        {
        	throw new DetailedException( 116,
            						     3047,      
                                 		 new String[] {nsName.getFullName(), t.getMessage()},
                                 		 "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",
                                 		 t
            			    );
        	
        }

        // The node is only constructed here; it reaches the namespace and store only if saveToFile
        // is set.
        NotificationNode notification = new NotificationNode(ns,pkg,nsName);
        
        String LDName = null;
        if( polling )
        {
        	LDName = "connDataNodeName";
        }
        else
        {
        	LDName = "listenerNodeName";
        }
        
        // Every new synchronous node starts disabled, with asyncCommunication false and a freshly
        // generated uuid.
        IData data = IDataFactory.create(new Object[][] {
                { "notificationClassName", notiClassName },
                { "adapterTypeName", adapterClassName },
                { LDName, LDNodeName },
                { "requestDocumentName", reqDocName },
                { "replyDocumentName", replyDocName },
                { "serviceName", serviceName.getFullName() },
                { "enabledStatus", new Boolean(false) },
                { "asyncCommunication", new Boolean(false) },
                { "uuid", UUID.generate() },
                { "notificationProperties", notiProperties },
                { "logical", Boolean.valueOf(isLogicalDelete) }
                });

        notification.setNodePropertiesFromIData(data);
        notification.setLocalPublication(false);
        notification.setSyncEventModeValue(waitMode);
        notification.setSyncLocalPublish(localPublish);
        notification.setSyncWaitTime(waitTime);

        // The class check runs after the properties are set because the notification object comes
        // from the node; a class that is not a WmSynchronousNotification fails with 3049 before
        // the store or namespace is touched.
        WmNotification n = notification.getNotification();
        if (!(n instanceof WmSynchronousNotification)) {
            throw new DetailedException( 116,
                    3049,
                    new String[] { nsName.getFullName(), notification.getNotificationClassName()},
                    "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle"
                    );
        }

        notification.setPollingNotification(polling);
        notification.setIsAsynchronous(false);

	    // Only with saveToFile is node.ndf written and the node put into the namespace.
	    if ( saveToFile )
		{ // save Notification to the disk
			pkg.getStore().addToNode( nsName, "node.ndf", notification.getValues() );
	        ns.putNode(notification,pkg);
		}

        // create the two NSRecords regardless of whether saveToFile is true or false
        
        // create document for request message
        NSRecord requestRecord = null;
		// If the request document fails, deleteNode is invoked with the node's own values plus the
		// logical flag; errors from that removal are dropped so the caller sees the original
		// DetailedException.
		try {
			requestRecord = createRegularDocument(pkg, reqNSName, reqRec, reqRecObj, saveToFile);	
		}
		catch( DetailedException de )
		{	
			try
			{
				IData  session  = notification.getValues().getIData(); 
				session.getCursor().insertAfter("logical", isLogicalDelete);
				Service.doInvoke("wm.server.ns", "deleteNode", session);
			}
			catch( Exception dnnfe )
			{
				//failure to delete the notification node is ignored
			}
			throw de;
		}
        
        NSRecord replyRecord = null;
        
        // create document for reply message
		try 
		{
			// A reply-document failure also removes the request document that was already created,
			// again ignoring removal errors.
			replyRecord = createRegularDocument(pkg, replyNSName, replyRec, replyRecObj, saveToFile);
		} 
		catch( DetailedException de )
		{	
			try
			{
				IData  session  = notification.getValues().getIData(); 
				session.getCursor().insertAfter("logical", isLogicalDelete);
				Service.doInvoke("wm.server.ns", "deleteNode", session);
			}
			catch( Exception dnnfe )
			{
				//failure to delete the notification node is ignored
			}
			
			try
			{
				 deleteRecord(reqNSName, false, isLogicalDelete);
			}
			catch( Exception dnnfe )
			{
				//request record could not be deleted. Just swallow the exceptions
			}
			throw de;
        }

        // The node is cached only once both documents exist, so a failed creation never leaves it
        // in the cache.
        NotificationManager.getManager().cacheNode(notification);
        
		// apply the notification properties to the request/reply documents
        if( requestRecord!=null && replyRecord!=null )
		{
			// Both records are written to the store here whatever saveToFile says, after the
			// properties are applied so the saved files carry them.
			NotificationManager.setNotificationDocumentProperties(notiProperties, notification,replyRecord,requestRecord);

			// save reply record
	        saveRecordToDisk(replyRecord, pkg);

	        // save request record
	        saveRecordToDisk(requestRecord, pkg);
		}
        return notification;
    }

	// create asynchronous notification, (includes creating the publishable document)
    private static NotificationNode createAsyncNotification(Package pkg, NSName nsName,
                                                String notiClassName, String adapterClassName, String liNodeName,
                                                String pubDocName,IData notiProperties,
                                                boolean saveToFile,IData pubRec, NSRecord pubRecObj, boolean polling, boolean jmsConfiguration, Map jmsDetails)
                                                throws IOException, DetailedException {

        // Mirrors the synchronous builder's steps for a single publishable document.
        Namespace ns = Namespace.current();
        IDataCursor cursorProps = null;
		if( notiProperties!=null )
		{
			cursorProps = notiProperties.getCursor();
		}
		boolean isLogicalDelete = IDataUtil.getBoolean( cursorProps, "logical" );
		notiProperties = IDataUtil.getIData( cursorProps, "notificationProperties" );
		
		//name of the publishable document
		NSName pubRecName = NSName.create(nsName.getInterfaceName().toString(), pubDocName);

        // As in the synchronous path, an existing notification name fails with 3015 unless this is
        // a logical delete.
        if(!isLogicalDelete)
		{
			// the notification nsName already exists
			if (ARTNSNodeUtil.ARTnodeExists(pkg,nsName)) throw new DetailedException(116,
				3015, new String[]{nsName.getFullName()}, "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle");
		}
		
		//if the publishable record already exists, delete it before it is recreated
        //skip this step for a logical delete
        try
        {
			// The old publishable document is deleted with cascading on; a failure is reported as
			// 3015 with the cause attached.
			if(!isLogicalDelete && ARTNSNodeUtil.ARTnodeExists(pkg, pubRecName) )
			{
				deleteRecord(pubRecName, true, isLogicalDelete);
			}
        }
        catch(Throwable t)
        {
        		throw new DetailedException( 116,
                    3015,
                    new String[] { nsName.getFullName()},
                    "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",
                    t );
        }

        NotificationNode notification = new NotificationNode(ns,pkg,nsName);
        String LDName = null;
        if( polling )
        {
        	LDName = "connDataNodeName";
        }
        else
        {
        	LDName = "listenerNodeName";
        }
        
        // Asynchronous nodes store publishableDocumentName and asyncCommunication=true, and have
        // no service name.
        IData data = IDataFactory.create(new Object[][] {
                { "notificationClassName", notiClassName },
                { "adapterTypeName", adapterClassName },
                { LDName, liNodeName },
                { "publishableDocumentName", pubDocName },
                { "asyncCommunication", new Boolean(true) },
                { "enabledStatus", new Boolean(false) },
                { "uuid", UUID.generate() },
                { "notificationProperties", notiProperties },
                { "logical", Boolean.valueOf(isLogicalDelete) }
                });
        notification.setNodePropertiesFromIData(data);
        notification.setLocalPublication(false);
        notification.setJMSConfiguration( jmsConfiguration );
        
        // JMS fields are set only when JMS is enabled and a details map is given, reading the
        // ConnectionAliasName, DestinationName and DestinationType entries as strings.
        if( jmsConfiguration && jmsDetails!=null )
        {
        	notification.setJMSConnectionAliasName(jmsDetails.get("ConnectionAliasName").toString());
        	notification.setJMSDestinationName(jmsDetails.get("DestinationName").toString());
        	notification.setJMSDestinationType(jmsDetails.get("DestinationType").toString());
        }

        WmNotification n = notification.getNotification();
        // A class that is not a WmAsynchronousNotification fails with 3050 before anything is
        // saved.
        if (!(n instanceof WmAsynchronousNotification)) {
            throw new DetailedException( 116,
                    3050,
                    new String[] { nsName.getFullName(), notification.getNotificationClassName()},
                    "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle"
                    );
        }

        notification.setPollingNotification(polling);
        notification.setIsAsynchronous(true);
        if( saveToFile )
        { // save Notification to the disk
        	pkg.getStore().addToNode( nsName, "node.ndf", notification.getValues() );
            ns.putNode(notification,pkg);
        }
        
        try 
        {
			// createPublishableDocument registers, transforms and saves the document itself; on
			// failure the node is removed via deleteNode and the error rethrown.
			createPublishableDocument( pkg, pubRecName, pubRec, pubRecObj );
		} 
		catch (DetailedException de )
		{
			try
			{
				IData  session  = notification.getValues().getIData();
				session.getCursor().insertAfter("logical", isLogicalDelete);
				Service.doInvoke("wm.server.ns", "deleteNode", session);
			}
			catch( Exception dnnfe )
			{
				//failure to delete the notification node is ignored
			}

			throw de;
        }
        NotificationManager.getManager().cacheNode(notification);
        // createPublishableDocument returns nothing, so the document is looked up by name; if it
        // is absent, no properties are applied.
        NSRecord docRecord = (NSRecord)ns.getNode(pubRecName);
        
        if(docRecord!=null)
    	{	        	
			// establish notification properties in the document
			NotificationManager.setNotificationDocumentProperties(notiProperties, notification,null,docRecord);
							
			// Unlike the synchronous path, the record is rewritten to the store only when
			// saveToFile is set.
			if ( saveToFile )
			{
				// save reference to the record
		        saveRecordToDisk(docRecord,pkg);
			}	
        }
        
        return notification;
    }


    /**
     * Builds the deleteNode input from the node name, the name of the package that currently holds
     * it, the cascade flag as a string and the logical flag. The node must already be in the
     * namespace, which the callers check before calling.
     */
    public static void deleteRecord(NSName recordNSName, boolean isCascading, boolean isLogicalDelete) 
    throws Exception
    {
    	Namespace ns = Namespace.current();
    	Object[][] o = {{"node_nsName",recordNSName.toString()},
				 		{"node_pkg",ns.getNode(recordNSName).getPackage().getName().toString()},
				 		{"isCascaded",String.valueOf(isCascading)},
				 		{"logical",isLogicalDelete}};					
    	IData in = IDataFactory.create(o);
    	Service.doInvoke("wm.server.ns", "deleteNode",in);
    }

    /**
     * Create document without notification properties - used for request, reply and publishable records
     */
    public static NSRecord createRegularDocument(Package pkg, NSName nsName, IData record, NSRecord recRec,
                    boolean saveToFile) throws DetailedException {

        // Any exception in building the record is wrapped as error 3046 with the document name and
        // the cause's message.
        Namespace ns = Namespace.current();
        NSRecord nsrec = null;
        IData hints = null;
        try
        {

	        // The record comes from one of three sources in order: an IData definition, a copy of
	        // an existing NSRecord, or a new empty record. Only the IData and empty paths mark it
	        // read-only in the UI; the copy keeps its source's setting.
	        if( record != null )
	        {
	        	nsrec = new NSRecord(ns, nsName.getNodeName().toString(), 0);
		        nsrec.setNSName(nsName);
		        nsrec.setPackage(pkg);
		
		        // make this node read-only in the UI
		        nsrec.setUIEditable(false);
		
		        hints = nsrec.getHints();
		        if(hints == null) {
		            hints = IDataFactory.create();
		            nsrec.setHints(hints);
		        }
		        // The record is loaded from the IData, and NSRecordUtil.transform runs only if
		        // that data made the record publishable.
		        nsrec.setFromData(record);
		        // transform the record data if it is a publishable document
		        if (nsrec.isPublishable())
		        {
		        	NSRecordUtil.transform(nsrec, null);
		        }
	     	}
	    	else
	    	{
	    		if (recRec != null)
	    		{
	    			// The copy returned by deepClone is given the new name, package and node name.
	    			nsrec = (NSRecord)recRec.deepClone();
	    			nsrec.setNSName(nsName);
	    			nsrec.setPackage(pkg);
			        nsrec.setName(nsName.getNodeName().toString());
		        }
		        else
		        {
		        	nsrec = new NSRecord(ns, nsName.getNodeName().toString(), 0);
				    nsrec.setNSName(nsName);
				    nsrec.setPackage(pkg);
				
				    // make this node read-only in the UI
				    nsrec.setUIEditable(false);
		        }
		    }
	        // Hints are fetched again because the copy and empty-record paths did not create them;
	        // every record built here gets the "NotificationDocument" hint.
	        hints = nsrec.getHints();
	        if(hints == null) {
	            hints = IDataFactory.create();
	            nsrec.setHints(hints);
	        }
	        // mark the record as a notification document
	        ValuesEmulator.put(hints, "NotificationDocument", "");

        	// add the node to the in-memory namespace
	        ns.makeNode(nsrec);

	        // The record is registered in memory with makeNode first; writing node.ndf is
	        // optional.
	        if ( saveToFile )
	        {
		        saveRecordToDisk(nsrec, pkg);
			}
        }
        catch(Exception  e)
        {
        	throw new DetailedException( 116,
                    3046,
                    new String[] { nsName.getFullName(), e.getMessage()},
                    "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",
                    e
                    );
        }

        return nsrec;
    }

	// save  record to disk
    private static void saveRecordToDisk(NSRecord nsrec, Package pkg) throws IOException {

        // The record is wrapped under the "record" key, and the cursor is destroyed before the
        // write. putNode then updates the namespace entry for the saved record.
        IData val = IDataFactory.create();
        IDataCursor ic = val.getCursor();
        ic.insertAfter("record", nsrec);
        ic.destroy();
        pkg.getStore().addToNode(nsrec.getNSName(), "node.ndf", val);
        Namespace.current().putNode(nsrec,pkg);

    }

    // create publishable document
    public static void createPublishableDocument(Package pkg, NSName nsName, IData record, NSRecord recRec) throws DetailedException {
        Namespace ns = Namespace.current();
        IDataCursor idc = null;
		try 
		{
			// The record is built unsaved, then Transformer.transform runs on its registered name.
			createRegularDocument(pkg, nsName, record, recRec, false);
			IData result = Transformer.transform(ns, nsName.toString(), 0, 1, true);
			try 
			{
				idc = result.getCursor();			
				boolean isSuccesful = IDataUtil.getBoolean(idc, "isSuccessful");			
				// When isSuccessful is false, each entry of the "errors" array is copied into one
				// IData under repeated "errors" keys and thrown as 3016 with an empty message
				// argument.
				if(!isSuccesful)
				{
					IData[] errors = (IData[]) IDataUtil.get(idc,"errors");
					IData allErrors = IDataFactory.create();
					if(errors !=null )
					{
						IDataCursor aec = null;
						try
						{
							aec = allErrors.getCursor();
														
							for (int i = 0; i < errors.length; i++ ) 
							{
								aec.insertAfter("errors", errors[i]);
							}
						}
						finally
						{
							aec.destroy();
						}
					}
					throw new DetailedException( 116,
                            3016,
                            new String[] {nsName.getFullName(), ""},
                            "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",
                            allErrors,
                            null
                            );
				}
			}
			finally 
			{
				idc.destroy();
			}
			// The record is written to the store only after a successful transform, read back from
			// the namespace by name.
			saveRecordToDisk((NSRecord)ns.getNode(nsName),pkg);
		} 
		catch(DetailedException de)
		{
			// DetailedExceptions pass through unchanged, so the 3046 from document creation and
			// the 3016 from the transform keep their details; any other exception is wrapped as
			// 3016.
			throw de;
		}
		catch(Exception e)
		{
            throw new DetailedException( 116,
                    3016,
                    new String[] { nsName.getFullName(), e.getMessage()},
                    "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",
                    e
            );
        }
    }

    /**
     * Type string under which these plugin nodes are registered.
     */
    public String getNSType() {
        return "AdapterRuntimeNotification";
    }

    /**
     * Resource keys resolved per locale through the adapter runtime's UI resource manager.
     */
    final String DISPLAY_NAME_KEY = "Notification.displayName";
	final String DISPLAY_INFO_KEY = "AdapterRuntime.displayInfo";
	
	public String getDisplayName( Locale l ) {
        return AdapterRuntimeGlobals.UI_RESOURCE_MANAGER.getStringResource( DISPLAY_NAME_KEY, l );
    }

    public String getDisplayInfo( Locale l ) {
        return AdapterRuntimeGlobals.UI_RESOURCE_MANAGER.getStringResource( DISPLAY_INFO_KEY, l );
    }
}
