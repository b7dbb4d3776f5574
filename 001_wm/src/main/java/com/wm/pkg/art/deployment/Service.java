package com.wm.pkg.art.deployment;

import com.wm.adk.WmAdapter;
import com.wm.adk.error.AdapterException;
import com.wm.adk.i18n.AdapterResourceBundleManager;
import com.wm.adk.transactions.XidFactory;
import com.wm.app.b2b.server.ACLManager;
import com.wm.app.b2b.server.Session;
import com.wm.app.b2b.server.jca.transactions.WmTransactionManager;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSService;
import com.wm.pkg.art.AdapterRuntimeGlobals;
import com.wm.pkg.art.error.DetailedServiceException;
import com.wm.pkg.art.error.ErrorManager;
import com.wm.pkg.art.error.MultiReasonException;
import com.wm.pkg.art.ns.ConnectionDataNodeManager;
import com.wm.pkg.art.ns.TemplateDataManager;
import com.wm.pkg.art.ui.AdminUi;
import com.wm.pkg.art.util.ServerUtils;
import com.wm.util.JournalLogger;
import com.wm.util.Values;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/** 
 * This class defines services that register and unregister
 * adapter types.
 */
public class Service {

    /** Parameter names and constants. **/

	/** Name of the key for the adapter in the pipeline. */
	public final static String ADAPTER_KEY = "adapter";
	
	/** Name of the key for the String representation of the adapter
	 *  type name in the pipeline.
	 */
	public final static String ADAPTER_TYPE_NAME_KEY = "adapterTypeName";
	
	/** Name of the key for the adapter type's display name in the
	 * pipeline.
	 */
	public final static String ADAPTER_TYPE_DISPLAY_KEY = "adapterTypeDisplay";
	
	/** Key name in the pipeline for the permissions to use when creating a
	 * package folder. */
	public static final String FOLDER_PERMISSIONS = "folderPermissions";
	

	
	/** Returns the default ACL name for the list permission for a package
	 * folder.
	 */
	public static final String getAdminFolderDefaultListPermission() {
        return("Administrators");
    }
	
	/** Returns the default ACL name for the read permission for a package
	 * folder.
	 */
	public static final String getAdminFolderDefaultReadPermission() {
        return("WmPrivate");
    }

	/** Returns the default ACL name for the write permission for a package
	 * folder.
	 */
	public static final String getAdminFolderDefaultWritePermission() {
        return("WmPrivate");	
    }

	/** Returns the default ACL name for the execute permission for a package
	 * folder.
	 */
	public static final String getAdminFolderDefaultExecutePermission() {
        return("Developers");
    }
	
	/** Returns the 'system' default ACL. */
	public static final String getDefaultPermission() {
		return("Default");
	}
	    
		
	/** Get the locale associated with this service's current session. **/
    private static Locale getSessionLocale() {
		Session s = com.wm.app.b2b.server.Service.getSession();
		Locale l = null;
		if (s != null)
			l = s.getLocale();
		if (l != null)
			return l;
		// The default
		return Locale.US;
    }

		
    /** 	
     * The registerAdapterType service registers an adapter type with
	 * the adapter runtime.  
     *
	 * @param pipeline The pipeline that contains the key/value pairs (see below).
	 * @throws DetailedServiceException if there is an error while registering the adapter
	 *
	 * <br><br>The following table describes the pipeline keys for this service.  
     * <TABLE BORDER="1">
     * <TR>
     * <TH>KEY NAME</TH>
     * <TH>TYPE</TH>
     * <TH>USAGE</TH>
     * <TH>DESCRIPTION</TH>
     * </TR>
     * <TR>
     * <TD>adapter</TD>
     * <TD>
	 *      com.wm.adk.WmAdapter
     * </TD>
     * <TD>
     *      IN
     * </TD>
     * <TD>
     * The adapter instance to register. 
	 * </TD>
     * </TR>
     * </TABLE>
     */	
    public static void registerAdapterType(IData pipeline)
		throws DetailedServiceException {

		// Entering registerAdapterType
		JournalLogger.logDebugPlus(
			4, 
			1002, 
			114,
			pipeline
		);
		IDataCursor cursor = null;
		WmAdapterType adapterType = null;
		try {
			cursor = pipeline.getCursor();
			if (!cursor.first(ADAPTER_KEY)) {
				throw DetailedServiceException.create(
					114,
					11,
					ADAPTER_KEY,
					pipeline
				);
			}

			// Make sure it's the correct type
			Object adapterObj = cursor.getValue();
			if (adapterObj == null)
				throw DetailedServiceException.create(
					114,
					11,
					ADAPTER_KEY,
					pipeline
				);
			if (!(adapterObj instanceof WmAdapter))
				throw DetailedServiceException.create(
					114,
					12,
					new String[]{adapterObj.getClass().getName(), ADAPTER_KEY},
					pipeline
				);	
			
			adapterType = new WmAdapterType((WmAdapter)adapterObj);

			// Set folder permissions for Adapter Package.
			setAdapterFolderPermissions();
			
			registerAdapterType(adapterType);																						
		}
		catch (DetailedServiceException dse) {
			throw dse;
		}
		catch (Throwable t) {
			// Determine name of adapter type if possible
			String adapterTypeName = null;
			if (adapterType != null)
				adapterTypeName = adapterType.getAdapterName();
			if (adapterTypeName == null)
				adapterTypeName = "<???>";

			throw DetailedServiceException.create(
				114,
				13,
				adapterTypeName,
				pipeline,
				t
			);
		}
		finally {
			if (cursor != null)
				cursor.destroy();
		}
	}

	/** Set folder permissions for Adapter and custom Adapter dir. */
	static void setAdapterFolderPermissions() { 
	   
	    NSService svc = ServerUtils.getPreviousService();
	    if (svc != null) {
		NSName serviceName = svc.getNSName();
		if(serviceName != null) {
		    String folderName = serviceName.getInterfaceNSName().toString();   
		    ACLManager.setBrowseAclGroup(folderName, getAdminFolderDefaultListPermission());
		    ACLManager.setReadAclGroup(folderName, getAdminFolderDefaultReadPermission());
		    ACLManager.setWriteAclGroup(folderName, getAdminFolderDefaultWritePermission());
		    ACLManager.setAclGroup(folderName, getAdminFolderDefaultExecutePermission());
		}
	    }
	}
	    
	/** Reset folder permissions for Adapter and custom Adapter dir. */
	static void resetAdapterFolderPermissions() {
	    NSService svc = ServerUtils.getPreviousService();
	    if (svc != null) {
		NSName serviceName = svc.getNSName();
		if(serviceName != null) {
		    String folderName = serviceName.getInterfaceNSName().toString();   
		    ACLManager.setBrowseAclGroup(folderName, getDefaultPermission());
		    ACLManager.setReadAclGroup(folderName, getDefaultPermission());
		    ACLManager.setWriteAclGroup(folderName, getDefaultPermission());
		    ACLManager.setAclGroup(folderName, getDefaultPermission());
		}
	    }
	}
			
    /*---------------------------------------------------------------------------*/
	/** 	
     * Actual function to register the adapter type.
	 * @param adapterType The adapterType to register.
	 * @throws AdapterException if the adapter type cannot be registered.
	 *  
	 * @throws MultiReasonException if an exception is thrown by any ancillary 
	 * method while calling this method.
	 */
    public static void registerAdapterType(AdapterType adapterType) 
		throws AdapterException, MultiReasonException {
		// Get session locale
		Locale locale = getSessionLocale();	  
		
		// Get adapter type meta data
		String adapterTypeName = adapterType.getAdapterName();
		String adapterTypeDisplay = adapterType.getAdapterDisplayName(
			locale
		);

		// Initialize possible exception
		MultiReasonException exception = new MultiReasonException(
			114, 
			9,
			new String[] {adapterTypeName},
			"com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle"
		);

		// Register the adapter type
		AdapterTypeManager.putAdapterType(adapterType);
 
		// Register the XidFactory for all XAResource types in this adapter type
		registerAdapterXidFactories(adapterType);
                
		// Get the online help
		String adapterTypeHelpSys = null;
		try {
			adapterTypeHelpSys = adapterType.getAdapterOnlineHelp(
				locale,
				".ABOUT"
			);
					
		}
		catch (Throwable t) {
			ErrorManager.put(t);
		}
		
			
		// Discover any Updates to an adapter type
		try {
			adapterType.discoverUpdates();
		}
		catch(Throwable t) {
			ErrorManager.put(t);
		}
		
		// If there are any IS connections associated with this adapter, start them.
		try {
				
				ConnectionDataNodeManager.getManager().startConnectionResources(adapterTypeName);

		}
		catch (Throwable t) {
			exception.addReason(t);
		}
		
        // Install the menu for the new adapter type			
		try
		{
            Values	args = new Values();
            
            args.put("service","wm.art.adapter.deployment:getMenu");
            args.put("name",adapterTypeName);    
            
            com.wm.app.b2b.server.Service.doInvoke(NSName.create("wm.server.ui:addMenu"),args);

        }	
		catch (Throwable t) {
			exception.addReason(t);
        }
       
		
		// If there were any failures, throw the exception.
		if (exception.hasReason()) 
			throw exception;
    }
    
    /** Creates the default menu for an adapter. */
    public static final Values getMenu(Values in)
    	throws DetailedServiceException {
    	
		Values out = in;
		
        // Get session locale and resource manager
        Locale locale = getSessionLocale();
		    
        // Extract adapter information
        String adapterTypeName = in.getString("name");
        String adapterTypeDisplay = adapterTypeName;	
		
		AdapterType adapterType = null;
		try {
			adapterType = AdapterTypeManager.getAdapterType(adapterTypeName);				
			adapterTypeDisplay = adapterType.getAdapterDisplayName(locale);
		}
		catch (Throwable ex) {
			throw DetailedServiceException.create(
				114, 
				9,
				adapterTypeName,
				ex
			);		
		}

		AdapterResourceBundleManager uiResMgr = AdapterRuntimeGlobals.UI_RESOURCE_MANAGER;
		String encodedAdapterTypeName = URLEncoder.encode(adapterTypeName);		        
        
		// Construct Values[] of tab menu items
		String nm = uiResMgr.getStringResource(
			"Deployment.Service.connectionNameMenu",
			locale
		); 
              
		String adapterNameParam = ADAPTER_TYPE_NAME_KEY + "=" + encodedAdapterTypeName;
       
		AdminUi adminUi = new AdminUi();
        
        final String[][] uiItems = {
        	// Resources
			{"Deployment.Service.connectionNameMenu",
			"ListResources.dsp",".LISTRESOURCES",
			"/WmART/doc/OnlineHelp/FRM_TAB_ListResources.html"},
			// Polling notifications
			{"Deployment.Service.pollingNotificationNameMenu",
			"ListPollingNotifications.dsp",".LISTPOLLINGNOTIFICATIONS",
			"/WmART/doc/OnlineHelp/FRM_TAB_ListPollingNotification.html"},
			// Advanced listener
			{"Deployment.Service.listenerNameMenu",
			"advancedListener/ListAdvancedListeners.dsp",".LISTADVANCEDLISTENERS",
			"/WmART/doc/OnlineHelp/FRM_TAB_ListListeners.html"},
			// Request listener 
			{"Deployment.Service.listenerNameMenu",
			"ListListeners.dsp",".LISTLISTENERS",
			"/WmART/doc/OnlineHelp/FRM_TAB_ListListeners.html"},
			// Listener notifications
			{"Deployment.Service.listenerNotificationNameMenu",
			"ListListenerNotifications.dsp",".LISTLISTENERNOTIFICATIONS",
			"/WmART/doc/OnlineHelp/FRM_TAB_ListListenerNotification.html"}
       };

		// Add menu url and text
		for (int i=0; i<uiItems.length; i++) {
			String resName = uiItems[i][0];
			String dspPage = uiItems[i][1];
			String dspName = uiItems[i][2];

			// Create tab name and url from resources
			String name = uiResMgr.getStringResource(resName,locale);
			String url = makeUrl("WmART", dspPage, adapterNameParam, dspName);
			String help = uiItems[i][3];

			// Only add some tabs if the adapter supports the feature
			boolean addLink = true;
			if (dspName.equals(".LISTPOLLINGNOTIFICATIONS"))
				addLink = adapterType.supportsPollingNotifications();
			else if (dspName.equals(".LISTLISTENERS"))
				addLink = !adapterType.supportsAdvancedListeners() & adapterType.supportsListeners();
			else if (dspName.equals(".LISTADVANCEDLISTENERS"))
				addLink = adapterType.supportsAdvancedListeners();
			else if (dspName.equals(".LISTLISTENERNOTIFICATIONS"))
				addLink = adapterType.supportsListenerNotifications();

			// Save tab
			if (addLink)
				adminUi.addItem(name, url, help);
		}

		// Add adapter type-specific menu items
		String[] customItems = adapterType.getUiItemNames();
		for (int i=0; i<customItems.length; i++) {
			String name = customItems[i];
			String url = adapterType.getUiItemUrl(name);
			String help = adapterType.getUiItemHelp(name);
			adminUi.addItem(name, url, help);
		}           	

		// Finally, the About menu item
		adminUi.addItem(
			uiResMgr.getStringResource(
				"Deployment.Service.aboutMenu",
				locale
			),
			makeUrl("WmART", "About.dsp", adapterNameParam, ".ABOUT")
		);

		// Get the values to return
		Values[] tabs = adminUi.toValuesArray();
      		    
		// Return the results
		out.put("name",adapterTypeName);
		out.put("text",adapterTypeDisplay);
		out.put("url", makeUrl("WmART", "ListResources.dsp", adapterNameParam, ".LISTRESOURCES"));
		out.put("tabs", tabs);
		out.put("highlight", AdapterRuntimeGlobals.UI_RESOURCE_MANAGER.getStringResource("Deployment.Service.connectionNameMenu", locale));
		
	   return out;	
    }

    /*---------------------------------------------------------------------------*/

	/** 
	 * The unregisterAdapterType service unregisters an adapter type 
	 * from the adapter runtime.
	 *
	 * @param pipeline The pipeline that contains the key/value pairs (see below).
	 * @throws DetailedServiceException if there is an error while unregistering the adapter
	 *
	 * <br><br>The following table describes the pipeline keys for this service.  
     * <TABLE BORDER="1">
     * <TR>
     * <TH>KEY NAME</TH>
     * <TH>TYPE</TH>
     * <TH>USAGE</TH>
     * <TH>DESCRIPTION</TH>
     * </TR>
     * <TR>
     * <TD>adapter</TD>
     * <TD>
	 *      com.wm.adk.WmAdapter
     * </TD>
     * <TD>
     *      IN
     * </TD>
     * <TD>
     * The adapter instance to unregister. 
	 * </TD>
     * </TR>
	 * </TABLE>   
     */    
    public static void unregisterAdapterType(IData pipeline) 
		throws DetailedServiceException {		
		// Entering unregisterAdapterType
		JournalLogger.logDebugPlus(
			4,
			1003, 
			114,
			pipeline
		);

		IDataCursor cursor = null;
		String adapterTypeName = null;
		
		// Used to reset folder permissions for Adapter custom dir.
		boolean customAdapterCheck = false;	
		
		try {
			cursor = pipeline.getCursor(); 
			if (!cursor.first("adapter")) {
				throw DetailedServiceException.create(
					114,
					14,
					ADAPTER_KEY,
					pipeline
				);
			}
			
			Object adapterObj = cursor.getValue();
			if (adapterObj == null) 
				throw DetailedServiceException.create(
					114,
					14,
					ADAPTER_KEY,
					pipeline
				);
			
			// Make sure it's the correct type
			if (!(adapterObj instanceof WmAdapter))
				throw DetailedServiceException.create(
					114,
					15,
					new String[]{adapterObj.getClass().getName(), ADAPTER_KEY},
					pipeline
				);
			
			// Get the adapter type name
			adapterTypeName = ((WmAdapter)adapterObj).getAdapterName();
				
			// Reset folder permissions back to default if custom adapter.
			customAdapterCheck = ((WmAdapter)adapterObj).isAdapterInDevMode();	
			if(customAdapterCheck) 
			    resetAdapterFolderPermissions();    		    
	
			// Unregister the adapter type
			unregisterAdapterType(adapterTypeName);
			
			// Remove the menu items
			Values args = new Values(new Object[][] {{ "name", (String)adapterTypeName }});
			com.wm.app.b2b.server.Service.doInvoke(NSName.create("wm.server.ui:removeMenu"), args);
		}
		catch (DetailedServiceException dse) {
			throw dse;
		}	
		catch (Throwable t) {
			throw DetailedServiceException.create(
				114,
				16,
				adapterTypeName == null ? "<???>" : adapterTypeName,
				pipeline,
				t
			);
		}		
		finally {
			if (cursor != null)
				cursor.destroy();
		}
	}


	/** 
	 * The unregisterAdapterType service unregisters an adapter type 
	 * from the adapter runtime.
	 *
	 * @param adapterTypeName The name of the adapter type to unregister
	 * @throws MultiReasonException if one or more errors occur while unregistering the adapter.
	 */
    public static void unregisterAdapterType(String adapterTypeName)
		throws MultiReasonException { 
				
		// Initialize exception
		MultiReasonException exception = new MultiReasonException(
			114, 
			10,
			new String[] {adapterTypeName},
			"com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle"
		);
		
		// Remove the adapter type from the manager
		AdapterTypeManager.removeAdapterType(adapterTypeName);

		// Stop the IS connections tied to this adapter type.
		try {
			ConnectionDataNodeManager.getManager().stopConnectionResources(adapterTypeName);
		}
		catch (Throwable t) {
			exception.addReason(t);
		}

		// Clear any templated data for the adapter type
		try {
			TemplateDataManager.getManager().clear(adapterTypeName);
		}
		catch (Throwable t) {
			exception.addReason(t);
		}

		/*
		 * If there were any failures, throw the exception.
		 */
		if (exception.hasReason())
			throw exception;

	}

	/**
	 * Registers the XidFactory instances of all the XAResources owned by an
	 * adapterType with the transaction manager.
	 * @throws MultiReasonException if one or more exceptions are encountered
	 * while registering the XidFactory instances for the adapter types.
	 */
	protected static void registerAdapterXidFactories(
		AdapterType adapterType) throws MultiReasonException {

		String adapterName = null;
		try {
			adapterName = adapterType.getAdapterName();
		}
		catch (Throwable t) {
			// Ignore - we'll handle this down below
		}
	
		// Get an exception if anything goes wrong
		MultiReasonException exception = new MultiReasonException(
			114, 
			17,
			new String[] {adapterName == null ? "<???>" : adapterName},
			"com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle"
		);

		// Get the WmTransactionManager		
		WmTransactionManager tmgr = null;
		try {
			tmgr = (WmTransactionManager)AdapterRuntimeGlobals.getTransactionManager();				
		}
		catch (Throwable t) {
			// Abort processing. Nothing else to do.
			exception.addReason(t);
			return;
		}

		// Get the XidFactoryMap of XAResource class keys and XidFactory values.
		HashMap xidMap = adapterType.getXidFactoryMap();
		Iterator i = xidMap.entrySet().iterator();
		while (i.hasNext()) {
			try {
				Map.Entry entry = (Map.Entry)i.next();
				Class xaResourceClass = (Class)entry.getKey();
				XidFactory factory = (XidFactory)entry.getValue();
				if (xaResourceClass != null && factory != null) {
					JournalLogger.logDebugPlus(
						4,
						1110,
						114,
						new String[]{
							factory.getClass().getName(), 
							xaResourceClass.getName()
						}
					);
					tmgr.setXidFactory(xaResourceClass, factory);
				}
			}
			catch (Throwable t) {
				// Catch any exceptions in one iteration so they don't affect 
				// later iterations
				exception.addReason(t);
			}
		}

		// If there were any failures, throw the exception.
		if (exception.hasReason()) 
			throw exception;
	
	}


	/**
	 * The unregisterAdapterResources service is used by WmART internal
	 * to make sure any IS Connection Resources associated with the
	 * package being unloaded are stopped and cleaned up.
	 */


	public static void unregisterAdapterResources(IData pipeline)
		throws DetailedServiceException {
			
			try {
				IDataCursor c = pipeline.getCursor();
				String pkgName = IDataUtil.getString(c,"packageName");
				c.destroy();
				ConnectionDataNodeManager.getManager().stopConnectionResourcesInPackage(pkgName);
					}
				catch (Throwable t) {
					ErrorManager.put(t);
				    }
			}	
	
	/** Adds a UI item to the specified values array with the given name & URI. */
	protected static void addUiItem(Values[] values, int index, String name, String url, String help) {
		if (help==null) {
			Object[][] item = new String[][] {{"name", name}, {"url", url}};
			addUiItem(values, index, item);
		}
		else {
			Object[][] item = new String[][] {{"name", name}, {"url", url}, {"tabhelp", help}};
			addUiItem(values, index, item);
		}
	}

	/** Adds a UI item to the specified values array. */
	protected static void addUiItem(Values[] values, int index, String name, String url) {
		addUiItem(values, index, name, url, null);
	}
	
	/** Adds a UI item to the specified values array. */
	protected static void addUiItem(Values[] values, int index, Object[][] item) {
		values[index] = new Values(item);
	}

	/**
	 * Creates a URL starting at the package name.
	 * @param packageName package name
	 * @param dspFileName DSP file
	 * @param adapterNameParam adapter name parameter
	 * @param dspName DSP name
	 */
	protected static String makeUrl(String packageName, String dspFileName, String adapterNameParam, String dspName) {
		return "/"+packageName+"/"+dspFileName+"?"+adapterNameParam+"&"+"dspName"+"="+URLEncoder.encode(dspName);
	}

}
