package com.wm.pkg.art.admin;

import com.wm.adk.notification.WmNotification;
import com.wm.adk.notification.WmNotificationListener;
import com.wm.adk.util.AdapterUtil;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.Session;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.app.b2b.server.scheduler.ScheduleManager;
import com.wm.app.b2b.server.scheduler.ScheduledTask;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.pkg.art.AdapterRuntimeGlobals;
import com.wm.pkg.art.cluster.ClusterConfig;
import com.wm.pkg.art.data.IDataExt;
import com.wm.pkg.art.deployment.AdapterType;
import com.wm.pkg.art.deployment.AdapterTypeManager;
import com.wm.pkg.art.error.DetailedException;
import com.wm.pkg.art.error.DetailedServiceException;
import com.wm.pkg.art.error.ErrorManager;
import com.wm.pkg.art.error.MultiReasonException;
import com.wm.pkg.art.ism.ISMNodeManager;
import com.wm.pkg.art.isproxy.ClusterManager;
import com.wm.pkg.art.j2eecaBridge.ConnectionManagerPropertiesBridge;
import com.wm.pkg.art.j2eecaBridge.ConnectionManagerPropertyDescriptor;
import com.wm.pkg.art.ns.ConnectionDataNode;
import com.wm.pkg.art.ns.ConnectionDataNodeFactory;
import com.wm.pkg.art.ns.ConnectionDataNodeManager;
import com.wm.pkg.art.ns.ConnectionResource;
import com.wm.pkg.art.ns.ListenerManager;
import com.wm.pkg.art.ns.ListenerNode;
import com.wm.pkg.art.ns.ListenerProperties;
import com.wm.pkg.art.ns.NotificationManager;
import com.wm.pkg.art.ns.NotificationNode;
import com.wm.pkg.art.scheduler.NotificationData;
import com.wm.pkg.art.scheduler.NotificationScheduler;
import com.wm.pkg.art.scheduler.SchedulerData;
import com.wm.pkg.art.util.DataTypeUtil;
import com.wm.pkg.art.util.Page;
import com.wm.pkg.art.util.Paginator;
import com.wm.pkg.art.util.PaginatorImpl;
import com.wm.pkg.art.util.PaginatorUtil;
import com.wm.pkg.art.util.StringExt;
import com.wm.util.Config;
import com.wm.util.JournalLogger;
import com.wm.util.Values;
import com.wm.util.xform.StringDT;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.resource.spi.ManagedConnectionFactory;

/**
 * Holds only static services and helpers; the private constructor and lazy singleton exist so that
 * an instance can be handed to ConnectionDataNode._getConnectionProperties when
 * updateConnectionData needs the stored values.
 */
public class ARTAdmin {
	// metadata service
	private static final String SERVICE_CONNECTION_PROPERTIES_METADATA = "wm.art.metadata:getConnectionAdapterMetadata";
	// metadata keys
	private static final String METADATA_PARAM_NAME = "systemName";
	private static final String METADATA_PARAM_DISPLAYNAME = "displayName";
	private static final String METADATA_PARAM_DESCRIPTION = "description";
	/**
	 * parameterType holds a Java class name such as java.lang.String; it is copied to each output
	 * row and is also used to pick the display conversion for stored values.
	 */
	private static final String METADATA_PARAM_DATATYPE = "parameterType";
	// the prefix of 'connection manager properties' parameter names
	public static final String CONNECTION_MANAGER_PROPERTIES_PREFIX = ".CMGRPROP.";
	// the prefix of connections property parameter names
	public static final String CONNECTION_PROPERTIES_PREFIX = ".CPROP.";

	
	/**
	 * A method for getting the <code>Locale</code> attribute of the <CODE>Session</CODE> object
	 */
	public static Locale getSessionLocale() {
		Session s = Service.getSession();
		// A null session and a session without a locale both fall back to Locale.US, so every
		// caller of this method gets a non-null Locale.
		Locale loc = (s == null) ? null : s.getLocale();
		if (loc == null) {
			loc = Locale.US;
		}
		return loc;
	}

	private static ARTAdmin _instance = null;

	private ARTAdmin() {};

	/**
	 * Creates the single instance lazily under a class-level lock; the second null check stops two
	 * threads that both passed the first check from each creating an instance.
	 */
	private static ARTAdmin getInstance() {
		if (_instance == null) {
			synchronized (ARTAdmin.class) {
				if (_instance == null) {
					_instance = new ARTAdmin();
				}
			}
		}
		return _instance;
	}

	/**
	 * Looks up the adapter type and returns its online help for the given page.
	 * @param pipeline -- 
	 *	adapterTypeName, Text, Input, Name of the adapter type whose help is requested
	 *	dspName, Text, Input, Help page name; ".ABOUT" if not given
	 *	helpsys, Text, Output, Help data
	 */
	public static void getOnlineHelp(IData pipeline)
		throws  DetailedServiceException {

		Locale locale = getSessionLocale();  
		String adapterTypeName = null;
		try {
			// The name is captured before anything else can fail, so the catch block can put it in
			// the error; toString replaces a null name with a placeholder.
			adapterTypeName = (String) IDataExt.get(pipeline, "adapterTypeName");
			String dspName = (String) IDataExt.get(pipeline, "dspName");
			String onlineHelpFile = null;
			// With no page name given, the adapter's .ABOUT help page is returned.
			if (dspName == null) {
				dspName = ".ABOUT";
			}

			// If getAdapterType returns null, the call on the next line throws, and the catch
			// below wraps that failure like any other.
			AdapterType adapterType = AdapterTypeManager.getAdapterType(adapterTypeName);	
			onlineHelpFile = adapterType.getAdapterOnlineHelp(locale, dspName);
			
			// Set helpsys
			IDataExt.set(pipeline, "helpsys", onlineHelpFile);
		} catch (Throwable th) {
			throw DetailedServiceException.create(114,
								20,
								toString(adapterTypeName),
								pipeline, th);
		} 
	}


	/**
	 * Retrieves all adapter types from AdapterTypeManager and returns one metadata document for each of them.
	 * @param pipeline -- 
	 *	adapterTypes, Document Vector,Output,Adapter metadata
	 *	adapterName,String,Output,name of the adapter
	 *	vendorName,String, Output,company name of the adapter vendor
	 *	displayName,String, Output,short, user-friendly display name for the adapter
	 *	description,String, Output,a brief description of the adapter; this may be multiple sentences.
	 *	adapterVersion,String, Output,adapter version number
	 *	jcaSpecVersion,String, Output,JCA specification version supported by the adapter
	 */
	public static void retrieveAdapterTypeList(IData pipeline)
		throws  DetailedServiceException {
		Locale locale = getSessionLocale();  
		IDataCursor adMetadataCur=null;
		IDataCursor adCursor = null;
		try {
			// The IData form of the adapter type registry is requested; each key in it maps to an
			// AdapterType value, which the loop reads with the current cursor key.
			IData adapterTypes =(IData) AdapterTypeManager.getAllAdapterTypes("IData");
			// When the registry returns null, adapterTypes is never written, so callers must treat
			// a missing key as no adapters.
			if (adapterTypes != null) {
				adCursor = adapterTypes.getCursor();
				// The output array is sized from the entry count before the walk, so slot i holds
				// the i-th entry; with zero entries first() is false and an empty array is still
				// written.
				IData adapterMetadata[] = new IData[IDataUtil.size(adCursor)];
				if (adCursor.first()) {
					// An open-ended loop that stops when next() finds no further entry; for
					// example, three registered types fill slots 0, 1 and 2, and then the loop
					// breaks.
					for (int i = 0; ; i++) {
						adapterMetadata[i] = IDataFactory.create();
						adMetadataCur =adapterMetadata[i].getCursor();
						AdapterType adapterType=(AdapterType) IDataUtil.get(adCursor, adCursor.getKey());
						IDataUtil.put(adMetadataCur, "adapterName", adapterType.getAdapterName());
						IDataUtil.put(adMetadataCur, "vendorName", adapterType.getAdapterVendorName(locale));
						IDataUtil.put(adMetadataCur, "displayName", adapterType.getAdapterDisplayName(locale));
						IDataUtil.put(adMetadataCur, "description", adapterType.getAdapterDescription(locale));
						IDataUtil.put(adMetadataCur, "adapterVersion", adapterType.getAdapterVersion());
						IDataUtil.put(adMetadataCur, "jcaSpecVersion", adapterType.getAdapterJCASpecVersion());
						if (!adCursor.next())
							break;
					}
				}
				IDataExt.set(pipeline, "adapterTypes", adapterMetadata);
		
			}
		} catch (Throwable th) {
					throw DetailedServiceException.create(
								114,
								2,
								pipeline, th);
		} finally {
			if (adMetadataCur!=null) adMetadataCur.destroy();
			if (adCursor!=null) adCursor.destroy();

		}
	}

	/**
	 * Use adapterTypeName to retrieve AdapterType object via AdapterTypeManager.getAdapterType()
	 * @param pipeline -- 
	 *	adapterTypeName, String, input, name of the adapter
	 *	vendorName,String,Output,company name of the adapter vendor
	 *	displayName,String, Output,short, user-friendly display name for the adapter
	 *	description,String, Output,a brief description of the adapter; this may be multiple sentences.
	 *	adapterVersion,String, Output,adapter version number
	 *	jcaSpecVersion,String, Output,JCA specification version supported by the adapter
	 *	RELEASENOTEURL,String, Output,release note of the adapter
	 *	THIRDPARTYCOPYRIGHTURL,String, Output,content of the adapter's copyright file
	 *	installedUpdates,String Array,Output,A list of the adapter updates that have been installed for this adapter
	 */
	public static void retrieveAdapterTypeData(IData pipeline)
		throws  DetailedServiceException {
		Locale locale = getSessionLocale();  
		IDataExt pipeData  = new IDataExt(pipeline);	
		String adapterTypeName =null;	
		try {
			adapterTypeName =(String)pipeData.get("adapterTypeName");
			// An empty or missing name, or a name that matches no adapter type, leaves the
			// pipeline untouched and raises no error.
			if (adapterTypeName != null && !adapterTypeName.equals("")) {
				AdapterType adapterType=AdapterTypeManager.getAdapterType(adapterTypeName);
				if (adapterType != null) {
					String copyright=getCopyright(adapterType.getAdapterCopyright(locale),adapterType.getAdapterDisplayName(locale),
						                              adapterType.getCopyrightEncoding(locale));
					pipeData.set("vendorName",adapterType.getAdapterVendorName(locale));
					pipeData.set("displayName",adapterType.getAdapterDisplayName(locale));
					pipeData.set("description",adapterType.getAdapterDescription(locale));
					pipeData.set("adapterVersion",adapterType.getAdapterVersion());
					pipeData.set("jcaSpecVersion",adapterType.getAdapterJCASpecVersion());
					pipeData.set("RELEASENOTEURL",adapterType.getAdapterReleaseNote(locale));
					pipeData.set("THIRDPARTYCOPYRIGHTURL",copyright);
					String[] updates = adapterType.getInstalledUpdates();
					// installedUpdates is written only when at least one update exists, so callers
					// must treat its absence as no updates.
					if (updates != null && updates.length > 0) {
						IDataCursor idc = pipeline.getCursor();
						try {
							IDataUtil.put(idc, "installedUpdates", updates);
						}
						finally {
							idc.destroy();
						}
					}
				}
			}
		} catch (Throwable th) {
			throw DetailedServiceException.create(
							114,
							3,
							toString(adapterTypeName), pipeline, th);
		}
	}

	/**
	 * Use adapterName to retrieve AdapterType object via AdapterTypeManager. Use the AdapterType to retrieve managed connection factory and create an array of IData where each element contains a single managed connection factory and time.
	 * @param pipeline -- 
	 *	adapterTypeName, Text, Input, name of the adapter 
	 *	mgdConnTypes, IData[], Output, String -> managed connection factory type,String -> displayName,String -> description
	 */
	public static void retrieveMgdConnFactoryTypes(IData pipeline)
		throws DetailedServiceException {

		Locale locale = getSessionLocale();  
		IData mgdConnFactoryTypes[] = null;
		ManagedConnectionFactory mgdConnFactory []=null;
		String adapterName = null;  	
		try {
			adapterName = (String) IDataExt.get(pipeline, "adapterTypeName");
			if (adapterName != null && !adapterName.equals("")) {
				AdapterType adapterType=AdapterTypeManager.getAdapterType(adapterName);
				if (adapterType != null) {
					// The loop fills one entry per factory in this array, while the output array's
					// length comes from getNumberOfManagedConnectionFactories.
					mgdConnFactory=adapterType.getManagedConnectionFactories();
					int numberOfMCF = adapterType.getNumberOfManagedConnectionFactories();
					mgdConnFactoryTypes = new IData[numberOfMCF];
					
					for (int i=0 ; i<mgdConnFactory.length; i++) {
						// The runtime class name of each factory is the connection factory type,
						// and it is the key for looking up the display name and description in the
						// session locale.
						String mcfName = mgdConnFactory[i].getClass().getName();
						mgdConnFactoryTypes[i] = IDataFactory.create();
						IDataExt.set(mgdConnFactoryTypes[i], "adapterTypeName", adapterName);
						if ( mcfName != null && !mcfName.equals("")) {
							IDataExt.set(mgdConnFactoryTypes[i], "connectionFactoryType", mcfName);
							HashMap connInfo = adapterType.getManagedConnectionFactoryDisplayInfo(mcfName, locale);
							IDataExt.set(mgdConnFactoryTypes[i], "mgdConnFactoryDisplay", connInfo.get("displayName"));
							IDataExt.set(mgdConnFactoryTypes[i], "mgdConnFactoryDesc", connInfo.get("description"));
						}
					}
					IDataExt.set(pipeline, "mgdConnTypes",mgdConnFactoryTypes);
				}
			}
		} catch (Throwable th) {
			throw DetailedServiceException.create(
					118,
					5007,
					adapterName, pipeline, th);
		}
	}


	  /**
	   * Returns one page of an adapter's connections, filtered by name and optionally by factory
	   * type, and caches the Page in the session so that prev, next and page-number requests move
	   * through the cached paginator instead of querying again. The last search text is stored
	   * under adapterTypeName_sessionId_searchKey and the page under
	   * adapterTypeName_sessionId_searchText; for example, adapter A in session S with no filter
	   * caches under A_S_*.
	   */
	  public static void retrieveConnectionDataNodesBySearch(IData pipeline)
	            throws DetailedServiceException,DetailedException,IllegalArgumentException {

	        Session session = Service.getSession();
	        String adapterTypeName = null;
	        Page currentPage = null;
	        Paginator paginator = null;
	        IData[] connData = null;
	        int pageNumber=1;
	        
	        adapterTypeName=(String) IDataExt.get(pipeline, "adapterTypeName");
	        String connectionState=(String) IDataExt.get(pipeline, "connectionState");
	        String action=(String) IDataExt.get(pipeline, "action");
	        
	        String sortCriteria=(String) IDataExt.get(pipeline, "sort");
	        String filterByConnName=(String) IDataExt.get(pipeline, "searchConnectionName");
	        // A blank or missing search name becomes the wildcard *, so an unfiltered list is
	        // cached under the key that ends in _*.
	        String searchConnectionName = "*";
	        if(filterByConnName != null && !filterByConnName.equals("")){
	        	searchConnectionName=filterByConnName;
	        }
	        // This is the search text saved by the previous call of this session; it is null on
	        // the first call.
	        String previousSearchName = (String) session.get(adapterTypeName + "_" + session.getSessionID()
	                + "_searchKey");
	        String goToPageNumber=(String) IDataExt.get(pipeline, "pageNumber");
	        
		// get the list of filters
	        ArrayList connectionFactoryTypes = null;
	        // The optional factory-type filter is copied into a mutable ArrayList before it is
	        // passed to the manager.
	        if (IDataExt.get(pipeline, "connectionTypes") != null) {
	        	connectionFactoryTypes = new ArrayList(Arrays.asList((Object[])(Object[])IDataExt.get(pipeline, "connectionTypes")));
	        }        	

	        // drop the cached page when no search name is given or the search name has changed
	        if (filterByConnName == null || !searchConnectionName.equals(previousSearchName) ) {

	        	// Removing both entries forces the query branch below; for example, switching from
	        	// the search db* to jms* removes the page cached under ..._db* together with the
	        	// saved search text.
	        	session.remove(adapterTypeName + "_" + session.getSessionID() + "_" + previousSearchName);
	        	session.remove(adapterTypeName + "_" + session.getSessionID() + "_searchKey");
	        }

	        // A state change, a sort request, or a delete or save action discards the page cached
	        // for the current search but keeps its page number, so the rebuilt list can reopen at
	        // the same place; page 3 before a delete shows page 3 again afterwards.
	        if (connectionState != null && connectionState.length() > 0 
	        		|| sortCriteria != null 
	        		|| 	(action!=null && (action.equalsIgnoreCase("deleteConnection") || (action.equalsIgnoreCase("saveConnection")))) ){
	            currentPage = (Page) session.get(adapterTypeName + "_"
	                + session.getSessionID() + "_"+ searchConnectionName);	  
	            if(currentPage != null)
	            {
	      		  pageNumber= currentPage.getPageNum();	      		
	            }
	           
	            session.remove(adapterTypeName + "_" + session.getSessionID() + "_"+ searchConnectionName);
	           
	        }
	        
	        
	        if (adapterTypeName != null && !adapterTypeName.equals("")) {

		         // A cached page for the previous search survives to this point when the search
		         // text is unchanged and none of the discarding inputs above were present; this
		         // branch only moves within that page.
		         if(session.containsKey(adapterTypeName + "_" + session.getSessionID() + "_"+ previousSearchName)){

	          	currentPage = (Page) session.get(adapterTypeName + "_"
	                      + session.getSessionID() + "_"+ previousSearchName);
	          	paginator = currentPage.getPaginator();

				String prev =(String) IDataExt.get(pipeline, "prev");

              // editConnection and lastAccessPage show the cached page again as it is; otherwise
              // prev=true steps back, prev=false steps forward, and a positive pageNumber jumps to
              // that page.
              if(action==null ||  (action!=null && !action.equalsIgnoreCase("editConnection") && !action.equalsIgnoreCase("lastAccessPage"))){
        		  if (prev!=null && prev.equalsIgnoreCase("true")){
        			  currentPage = paginator.getPrevPage(currentPage);
        		  }
        		  else if (prev!=null && prev.equalsIgnoreCase("false")){
        			  currentPage = paginator.getNextPage(currentPage);
        		  }
        		  else if (goToPageNumber!=null && goToPageNumber.length() > 0 && Integer.parseInt(goToPageNumber) > 0){
        			  currentPage = paginator.getPage(currentPage, Integer.parseInt(goToPageNumber));
        		  }
        	  }
        	  // The page reached is stored back under the same key, so the next request continues
        	  // from it.
        	  session.setValue(adapterTypeName + "_" + session.getSessionID()+ "_" + previousSearchName,currentPage);
		         }

	          else
	          {

	              HashMap connDataNodes=null;
	              // Without type filters the two-argument lookup is used; either way the result
	              // maps names to lists of ConnectionDataNode, which fetchConNodes flattens.
	              if (connectionFactoryTypes != null) {
	  	              connDataNodes=ConnectionDataNodeManager.getManager().getConnectionFilterByDataNodes(adapterTypeName,searchConnectionName,connectionFactoryTypes);
	              }
	              else{
	            	  connDataNodes = ConnectionDataNodeManager.getManager().getConnectionFilterByDataNodes(adapterTypeName,searchConnectionName);
	              }

			  if (connDataNodes!=null && connDataNodes.size() > 0){			  
				  connData = fetchConNodes(connDataNodes, adapterTypeName, pipeline);
				  // Only the codes CA, PN, EN and CT choose a sort key through sortByConnection;
				  // any other value, or no value, sorts by connectionAlias in ascending order.
				  if ((sortCriteria!=null) && (sortCriteria.equalsIgnoreCase("CA") || sortCriteria.equalsIgnoreCase("PN") || sortCriteria.equalsIgnoreCase("EN") ||  sortCriteria.equalsIgnoreCase("CT"))) {
					Map map = sortByConnection(pipeline, sortCriteria);
	            					String sortCriteriaKey = "connectionAlias";
	            					boolean reverse = false;
	                                // sortKey is one of the four row field names, and reverse is
	                                // true only when the pipeline's DES is "true".
	                                sortCriteriaKey = (String) map.get("sortKey").toString();
	                                reverse=(Boolean)map.get("reverse");
	                                connData = IDataUtil.sortIDataArrayByKey(connData,
	                    sortCriteriaKey, 0, null, reverse);


				} else {
					connData = IDataUtil.sortIDataArrayByKey(connData,
	        "connectionAlias", 0, null, false); //sort by connection alias but in ascending order

				}
				

	        	  // The sorted rows are cut into pages of the server-wide page size from
	        	  // AdapterRuntimeGlobals.
	        	  paginator = new PaginatorImpl(connData, AdapterRuntimeGlobals.getPageSize());
	        	  currentPage = paginator.getFirstPage();
	        	  // go to the right page
	        	  if ((connectionState != null && connectionState.length() > 0) || sortCriteria != null) {
		        		while (currentPage.getPageNum() != pageNumber) {
		        		      currentPage = paginator.getNextPage(currentPage);
	      		        }
	        	  }
	        	  // Both the search text and the page are cached, so the next call of this session
	        	  // takes the navigation branch instead of querying.
	        	  session.setValue(adapterTypeName + "_" + session.getSessionID()+ "_searchKey", searchConnectionName);
	        	  session.setValue(adapterTypeName + "_" + session.getSessionID()+ "_" + searchConnectionName,currentPage );
	          }
	
	        }
	        }

		// pStart is the current page number, pageSize the total number of pages, connDataNode the
		// rows of this page, pageLabel a display string, and totalNosOfPages the page links built
		// by PaginatorUtil.
		if (currentPage!=null) {
			IDataExt.set(pipeline, "pStart",new Integer(currentPage.getPageNum()));
			IDataExt.set(pipeline, "connDataNode",(IData[])currentPage.getContents());
			IDataExt.set(pipeline, "pageSize",new Integer(currentPage.getTotalPage()));
			IDataExt.set(pipeline, "pageLabel", currentPage.displayFormat());	
			String arr[] = PaginatorUtil.getPages(currentPage.getTotalPage(),currentPage.getPageNum());        	   
	        IDataExt.set(pipeline, "totalNosOfPages", arr);
		}
		else{
			// With no page, because the adapter type name is empty or nothing matched, the view
			// gets page 1 of 1, the label No Records Found, and connDataNode set to whatever
			// connData holds.
			IDataExt.set(pipeline, "pStart",new Integer(1));
			IDataExt.set(pipeline, "pageSize",new Integer(1));
            IDataExt.set(pipeline, "connDataNode",connData);
            IDataExt.set(pipeline, "pageLabel", "No Records Found");
		}

	    }

	  
	  
	  /**
	   * Maps a sort code to a field name of the rows built by fetchConNodes: CA to
	   * connectionAlias, PN to packageName, EN to connectionState and CT to connectionFactoryType.
	   * reverse is true when DES is "true". Any other code leaves sortKey unset, which is why the
	   * caller passes only these four codes.
	   */
	  private static Map sortByConnection(IData pipeline, String sortCriteria) {
				boolean reverse=false;
  			    Map map = new HashMap();
  			    
                String desc = (String)IDataExt.get(pipeline,"DES");

                if ((desc!=null) && (desc.equalsIgnoreCase("true"))){
	                reverse=true;
                }
	                
	            map.put("reverse",reverse);
             
    		    IData[] paginatedConnData = new IData[0];
                
                if (sortCriteria.equalsIgnoreCase("CA")) {
                	map.put("sortKey","connectionAlias".toString());
                }
                else if (sortCriteria.equalsIgnoreCase("PN")) {
                	map.put("sortKey","packageName".toString());
                }
                else if (sortCriteria.equalsIgnoreCase("EN")) {
                	map.put("sortKey","connectionState".toString());
                }
                else if (sortCriteria.equalsIgnoreCase("CT")) {
                	map.put("sortKey","connectionFactoryType".toString());
                }
                
    		return map;    	
	  }
	  
	  
	/**
	 * Using the adapterName as a key, retrieve the set of nodes from the ConnectionDataNodeManager. Each ConnectionDataNode represents an instance of a connection and its corresponding status. Create an IData to represent each ConnectionDataNode and add them to array for return.
	 * @param pipeline -- 
	 *		adapterTypeName, String,Input,name of the adapter whose connections will be displayed
	 *		connDataNode, Document Vector,Output,
	 */
	public static void retrieveConnectionDataNodes(IData pipeline)
		throws  DetailedServiceException{
	
		String adapterTypeName =null;
        String fromDeveloper = null;
        String sortCriteria = null;
        
		try{
			
			adapterTypeName=(String)IDataExt.get (pipeline, "adapterTypeName");
			
            fromDeveloper = (String)IDataExt.get (pipeline, "displayName");			

            
            String listAllConnection=(String)IDataExt.get(pipeline, "listAllConnection");
            
            
            // When displayName is present and listAllConnection is not the literal
            // "listAllConnection", the paged search runs; otherwise every connection of the
            // adapter type is listed at once in alias order, without paging.
            if (fromDeveloper != null && (listAllConnection == null || !listAllConnection.equalsIgnoreCase("listAllConnection"))) {
            	retrieveConnectionDataNodesBySearch(pipeline);                
            } else { 
            	IData[] connData = null;
            	if (adapterTypeName != null && !adapterTypeName.equals("")) {
            		HashMap connDataNodes=null;
            	connDataNodes=ConnectionDataNodeManager.getManager().getConnectionDataNodes(adapterTypeName);
	
            	if (connDataNodes!=null && connDataNodes.size() > 0){
            		connData = fetchConNodes(connDataNodes,adapterTypeName,pipeline); 
            	}
	                
            	}
            	connData = IDataUtil.sortIDataArrayByKey(connData,"connectionAlias",0,null,false); //sort by connection alias but in ascending order
            	IDataExt.set(pipeline, "connDataNode",connData);     
            }
        
	
		} catch (Throwable th) {
				throw DetailedServiceException.create(
					118,
					5006,
					toString(adapterTypeName),
					pipeline, th);
		}
	}
     
	
	/**
	 * Flattens a map of lists of ConnectionDataNode into one IData row per node, holding the
	 * alias, package, factory type, the factory's display name, the state string and a hasError
	 * flag. Entries with a null or empty key are skipped in both passes, so the number of rows
	 * filled equals the number counted.
	 */
	public static IData[]  fetchConNodes(HashMap connDataNodes, String adapterTypeName, IData pipeline)
	    throws  DetailedServiceException{

		int nodeCount=0;
		IData connData[] =null;
        try
        {
    		// The first pass only counts nodes, so the result array can be sized exactly; for
    		// example, lists of 2 and 3 nodes give an array of 5.
    		for (Iterator ckeys = connDataNodes.keySet().iterator(); ckeys.hasNext();)
    		{
    		    String key = (String) ckeys.next();
    		    if (key!=null && !key.equals(""))
    		    {
            		ArrayList val = (ArrayList)connDataNodes.get(key);
    		        if (val!=null) {
    		        	nodeCount=nodeCount+val.size();	
    		        }
        		}
    		}
            connData = new IData[nodeCount];
        
            if (nodeCount > 0){
    		    int nodeIndex=0;
                // Display names are cached per factory type, so the adapter metadata is consulted
                // once per distinct type that has a display name, not once per node.
                HashMap connFactoryDisplayNames = new HashMap();
    		    Locale locale = getSessionLocale();   
    	    	    	   		   	    	    	   		    	
    			for (Iterator ckeys = connDataNodes.keySet().iterator(); ckeys.hasNext();)
    			{
            		String key = (String) ckeys.next();
            		if (key!=null && !key.equals("")){
                    	ArrayList val = (ArrayList)connDataNodes.get(key);  			    
            			for (int i=0 ; val!=null && i < val.size(); i++) {
                			ConnectionDataNode cdataNode = (ConnectionDataNode)val.get(i);
            			    String connFactoryTypeName = cdataNode.getConnectionFactoryTypeName();
            			    ConnectionResource resource = cdataNode.getConnectionResource();
            			    String connFactoryDisplayName = (String) connFactoryDisplayNames.get(connFactoryTypeName);
            			    if (connFactoryDisplayName == null) {
            			        AdapterType adapterType = AdapterTypeManager.getAdapterType(adapterTypeName);
            			        if (adapterType != null) {
            			            connFactoryDisplayName = (String) adapterType.getManagedConnectionFactoryDisplayInfo(connFactoryTypeName, locale).get("displayName");
            			            if (connFactoryDisplayName != null) {
                			            connFactoryDisplayNames.put(connFactoryTypeName, connFactoryDisplayName);
            			            }
            			        }
            			    }
                			connData[nodeIndex++]=IDataFactory.create(new Object[][] {
                    						{ "connectionAlias",   cdataNode.getNSName().toString() },
                    						{ "packageName",	cdataNode.getPackage().getName()},
                    						{ "connectionFactoryType",  connFactoryTypeName }, 
                    						{ "mcfDisplayName", connFactoryDisplayName }, 
                    						{ "connectionState", ConnectionResource.getStateString(resource==null?-1:resource.getUnsynchronizedState())},
                    						{ "hasError", cdataNode.getError()!=null? "true" : "false" }
                			});
            			}            
            		}
    			}
    		   	    	    	   		   	    	    	   			    			
            }

				
                
		} catch (Throwable th) {
				throw DetailedServiceException.create(
					118,
					5006,
					toString(adapterTypeName),
					pipeline, th);
		}
		
        return connData;		
	}
	
	/**
	 * Find ConnectionNode by connectionAlias. Use the ConnectionNode to construct an IData representing the node. Use the adapter type and connection factory type of the node to get the connection metadata for the connection template represented by the node. The data for the connection parameters can be found in the ConnectionNode.
	 * @param pipeline -- 
	 * connectionAlias,String,Input, connection alias
	 * adapterTypeName,String,Output,name of the adapter
	 * connectionFactoryType,String,Output,name of the connection template used to define this connection
	 * parameters,Document Vector,Output,Parameters
	 *		systemName,String,Output,System Name of connection parameter; any scripts which execute the connection will use the systemName to submit the connection parameters.
	 *		displayName,String,Output,Display Name of connection parameter; the displayName may be translated.
	 *		description,String,Output, Describes the intended usage and format (if any) of the parameter.
	 *		value,String,Output,stored value of the parameter
	 *		parameterType,String,Java class names that indicate the Java types of the attributes, ie, java.lang.String
	 */
	public static  void getConnectionData(IData pipeline)
		throws  DetailedServiceException {
		NSNode ns;
		
        NSName nodeNameNS = null ;
		IDataExt pipeData  = new IDataExt(pipeline);
		
		try {
			String alias= (String) pipeData.get("connectionAlias");

			// An alias that yields no NSName, or an empty one, ends the call with no output and no
			// error.
			nodeNameNS = NSName.create(alias);
			
			if (nodeNameNS == null || nodeNameNS.toString().equals("")) {
				return;
        	}

			// nodeType records the node's class name before the node is cast to
			// ConnectionDataNode; a node of another class makes the cast throw, and the catch
			// below wraps that.
			ns=Namespace.current().getNode(nodeNameNS);
			if (ns != null ) {
				
				pipeData.set("nodeType", ns.getClass().getName());

				ConnectionDataNode connectionDataNode = (ConnectionDataNode)ns;

				IData input = IDataFactory.create();
				IDataExt.set(input, "adapterTypeName", connectionDataNode.getAdapterTypeName());			
				IDataExt.set(input, "connectionFactoryType", connectionDataNode.getConnectionFactoryTypeName());
				
				// invoke wm.art.metadata:getConnectionAdapterMetadata
				IData connProp = Service.doInvoke(NSName.create(SERVICE_CONNECTION_PROPERTIES_METADATA), input);
				pipeData.set("mcfDisplayName", IDataExt.get(connProp, "displayName"));
				pipeData.set("TemplateURL", IDataExt.get(connProp, "TemplateURL"));
				
				// These are the connection's stored values, keyed by each parameter's system name.
				IData connDataNode = connectionDataNode.getConnectionProperties();
				
				// Each metadata parameter becomes one output row with systemName, displayName,
				// description, parameterType and value, plus isPassword and isHidden when its
				// properties set them, and the resourceDomain split into tokens.
				IData[] params = (IData[])IDataExt.get(connProp, "parameters");
				IData[] connectionProp = new IData[params.length];
				for (int i=0; i<params.length; i++) {
					IDataExt paramData = new IDataExt(params[i]);            	
					connectionProp[i] = IDataFactory.create();

					paramData.copyTo(connectionProp[i], METADATA_PARAM_NAME);
					paramData.copyTo(connectionProp[i], METADATA_PARAM_DISPLAYNAME);
					paramData.copyTo(connectionProp[i], METADATA_PARAM_DESCRIPTION);
					
					//
					// set "parameterType"
					//
					String paramType = (String)paramData.get(METADATA_PARAM_DATATYPE);
					IDataExt.set(connectionProp[i], METADATA_PARAM_DATATYPE, paramType);
					
					//
					// set "value"
					//
					Object val = convertValueToDSPPipelineValues(IDataExt.get(connDataNode, (String)paramData.get(METADATA_PARAM_NAME)), paramType);
					
					IDataExt.set(connectionProp[i], "value", val);


					//
					// set "isPassword" and "isHidden"
					//
					// check whether this is a password parameter
					IData prop = (IData)paramData.get("properties");
					if ( prop != null )
					{
						IDataCursor propCursor = prop.getCursor();
						if (propCursor.first("isPassword"))
							IDataExt.set(connectionProp[i], "isPassword", new Boolean(IDataUtil.getBoolean(propCursor)));
						
						if (propCursor.first("isHidden"))
							IDataExt.set(connectionProp[i], "isHidden", new Boolean(IDataUtil.getBoolean(propCursor)));
					
						propCursor.destroy();
					}

					//
					// set "resourceDomain"
					//
					IDataCursor paramsCursor = params[i].getCursor();
					if (paramsCursor != null) {						
						if (paramsCursor.first("resourceDomain")) {		
							String[] rDomain = parseResourceDomain(IDataUtil.getString(paramsCursor));
							if (rDomain != null) 
								IDataExt.set(connectionProp[i], "resourceDomain", rDomain);														
						}
					}
					paramsCursor.destroy();
				}
				
				// There is one descriptor document per manager property, in descriptor order, with
				// the node's stored value appended under value.
				IData[] connectionManagerProperties = getConnectionManagerPropertiesFromNode(connectionDataNode);
				
				// set "properties" to null where its parameter list is empty
				for (int i = 0; i < connectionManagerProperties.length; i++) {
					IDataCursor paramsCursor = connectionManagerProperties[i].getCursor();
					if (paramsCursor.first("properties")) {
						IData prop2 = IDataUtil.getIData(paramsCursor);
						IDataCursor propCursor = prop2.getCursor();
						
						// first() with no key tests whether properties holds any entry; an empty
						// document is replaced by null so that no empty properties block is shown.
						if (!propCursor.first())
							IDataUtil.put(paramsCursor, "properties", null);
						
						propCursor.destroy();	
					}
					
					paramsCursor.destroy();
				}
				
				pipeData.set("adapterTypeName", connectionDataNode.getAdapterTypeName());
				pipeData.set("connectionFactoryType", connectionDataNode.getConnectionFactoryTypeName());
				pipeData.set("parameters",connectionProp);
				pipeData.set("connectionManagerProperties", connectionManagerProperties);
				pipeData.set("packageName", connectionDataNode.getPackage().getName());
			}
		} catch (Throwable th) {
			throw DetailedServiceException.create(
					118,
					5008,
					nodeNameNS.toString(),
					pipeline, th);
		} 
	  }  
						  
	/**
	 * Invoke wm.art.metadata:getConnectionAdapterMetadata to retrieve the connection properties for the specified adapter and connection template.
	 * @param pipeline -- 
	 * adapterTypeName, String, input, 
	 *		name of the adapter
	 * connectionFactoryType, String, input, java class name of the managed connection factory used by this adapter/connection
	 * parameters, Document Vector, output,
	 *		systemName,String,Output,system name of the connection parameter; any scripts which execute the connection will use the systemName to submit the connection parameters
	 *		displayName,String,Output, display Name of connection parameter. It may be translated.
	 *		description,String,Output, 
	 *		value,Varies,Output,IProcess version of any default value for the attribute.
	 *		parameterType,String,Output,Java class names that indicate the Java types of the attributes, ie, java.lang.String 
	 */
	public static  void  getConnectionProperties(IData pipeline)
		throws  DetailedServiceException, Exception {
		String adapterTypeName = null;
		String mcfClassName = null;
		try {
			// The two names are read only to fill the error message; the whole pipeline is passed
			// to the metadata service.
			adapterTypeName = (String) IDataExt.get(pipeline, "adapterTypeName");
			mcfClassName = (String) IDataExt.get(pipeline, "connectionFactoryType");
			IData connParam = Service.doInvoke(NSName.create(SERVICE_CONNECTION_PROPERTIES_METADATA), pipeline);
			
			if (connParam != null ) {
				IData params[] = (IData[])IDataExt.get(connParam, "parameters");
				
				// For each parameter, isPassword and isHidden are copied up from properties onto
				// the parameter, together with minStringLength and maxStringLength, and an empty
				// properties document is replaced by null.
				for(int i=0; i<params.length; i++) {
					IDataCursor paramsCursor = params[i].getCursor();
					// set "isPassword" and "isHidden"
					if (paramsCursor.first("properties")) {
						IData prop = IDataUtil.getIData(paramsCursor);
						IDataCursor propCursor = prop.getCursor();
						
						if (propCursor.first()) {
							if (propCursor.first("isPassword"))
								IDataUtil.put(paramsCursor, "isPassword", new Boolean(IDataUtil.getBoolean(propCursor)));
							if (propCursor.first("isHidden"))
								IDataUtil.put(paramsCursor, "isHidden", new Boolean(IDataUtil.getBoolean(propCursor)));
								IDataExt.copy(prop, params[i], "minStringLength");
								IDataExt.copy(prop, params[i], "maxStringLength");
						}    
						else{ 
							// remove the empty properties IData object
							IDataExt.set(params[i], "properties", null); 
						}
						propCursor.destroy();
					}
					// A whitespace-separated resourceDomain string is replaced by the array of its
					// tokens; for example, "TCP UDP" becomes {"TCP", "UDP"}.
					String res = (String) IDataExt.get(params[i], "resourceDomain");
					if (res  != null) {
						String[] rDomain = parseResourceDomain(res);
						if (rDomain != null) 
							IDataExt.set(params[i], "resourceDomain", rDomain);														
					}
					paramsCursor.destroy();    					
				}
				IDataExt.set(connParam, "parameters", params);
				pipeline = IDataFactory.create();
				IDataCursor pipeCursor = pipeline.getCursor();
				pipeCursor.setValue(connParam);
				pipeCursor.destroy();
			}
		}catch (Throwable th) {
				throw DetailedServiceException.create(
					118,
					5009,
					new String[] { adapterTypeName, mcfClassName},
					pipeline, th);
			
		}
			
	}


	
	/**
	 * Get resource parameters (aliases, factory type, parameters) from the pipeline. Create a ConnectionNode with the designated values.
	 * @param pipeline -- 
	 *		resourceFolderName, String,Input, 
	 *		resourceName,String,Input, Name of resource; the alias must be unique within the package directory.
	 *		packageName,String,Input, Name of package in which resource will be created
	 *		adapterTypeName,String,Input,name of the adapter
	 *		connectionFactoryType,String,Input, java class name of the managed connection factory 
	 *		.CPROP.* / .CMGRPROP.*,String,Input,connection and connection manager property values
	 */
	public static  void saveConnectionData(IData pipeline)
		throws  DetailedServiceException{

		IDataCursor pipeCursor = pipeline.getCursor();
		String folderName =  IDataUtil.getString(pipeCursor, "resourceFolderName");
		String resourceName =  IDataUtil.getString(pipeCursor, "resourceName");
		// The alias joins the folder and resource names with a colon; folder a.b and resource
		// conn1 give a.b:conn1, and a missing part appears as <???>.
		String connectionAliasName = toString(folderName)+":"+toString(resourceName);
		String packageName =    IDataUtil.getString(pipeCursor, "packageName");
		String adapterType =  IDataUtil.getString(pipeCursor, "adapterTypeName");
		String connectionFactoryType =IDataUtil.getString(pipeCursor, "connectionFactoryType");
		pipeCursor.destroy();

		// validateName returns non-null for an invalid name, so the request is rejected before any
		// property value is read.
		if (NSName.validateName(connectionAliasName) != null ) {
			throw DetailedServiceException.create(
 				118,
 				5010,
 				pipeline);
		}
		try {
			// results[0] holds the converted connection property values and results[1] the system
			// names of the password parameters.
			Object[] results = getConnectionPropertyValuesFromPipeline(pipeline);
			IData connectionProperties = (IData)results[0];
			String[] fields = (String[])results[1];
			IData connectionManagerProperties = getConnectionManagerPropertyValuesFromPipeline(pipeline);
			// The document returned by the bridge's validation is the one stored, not the raw
			// pipeline values.
			connectionManagerProperties = validateConnectionManagerProperties(connectionManagerProperties);
			
			// Creates the node in the given package from the adapter type and factory class, and
			// then signals ISMNodeManager.statusChange for the new alias.
			ConnectionDataNodeFactory.createNode(connectionAliasName, packageName, adapterType, connectionFactoryType,
			     connectionProperties, fields, connectionManagerProperties);
			//Force Sync with the Runtime
        	ISMNodeManager.statusChange(connectionAliasName, 0,
					0);
			
		} catch(DetailedServiceException dse)
		{
			// A DetailedServiceException from validation is rethrown unchanged, so its specific
			// reasons are not hidden under the generic save error.
			throw dse;
		} catch (Throwable th) {
			throw DetailedServiceException.create(
					118,
					5011,
					connectionAliasName,
					pipeline, th);
		}   

	}   

	
	/**
	 * Retrieve existing ConnectionNode named by connectionAlias from Namespace. Get updated values from the pipeline and update the nodes values, including the attributes.
	 * @param pipeline -- 
	 *		connectionAlias, String, Input, Name of resource; the alias must be unique within the package directory. 
	 *		adapterTypeName, String,Input,name of the adapter
	 *		connectionFactoryType,String,Input, java class name of the managed connection factory 
	 *		.CPROP.* / .CMGRPROP.*,String,Input,connection and connection manager property values
	 */
	public static  void  updateConnectionData(IData pipeline)
		throws  DetailedServiceException {
		IDataCursor pipeCursor = pipeline.getCursor();

		// Unlike saving, updating takes the full alias directly from connectionAlias instead of
		// joining a folder and a name.
		String connectionAliasName = (String) IDataExt.get(pipeline, "connectionAlias");
		if (connectionAliasName == null || NSName.validateName(connectionAliasName) != null ) {
			throw DetailedServiceException.create(
 				118,
 				5010,
 				pipeline);
		}
	
		try {

			ConnectionDataNode n = ConnectionDataNodeManager.getConnectionDataNode(connectionAliasName);

			// The stored properties are fetched through _getConnectionProperties with the
			// singleton as the argument; they supply the current password values that the loop
			// below may restore.
			IData origConnProp = n._getConnectionProperties(getInstance());
			IDataCursor origConnPropCursor = origConnProp.getCursor();
			// A missing adapterTypeName or connectionFactoryType is appended from the stored node,
			// because the metadata lookup in getConnectionPropertyValuesFromPipeline is invoked
			// with this pipeline.
			if (!pipeCursor.first("adapterTypeName")) {
				pipeCursor.last();
				pipeCursor.insertAfter("adapterTypeName", n.getAdapterTypeName());
			}
			if (!pipeCursor.first("connectionFactoryType")) {
				pipeCursor.last();
				pipeCursor.insertAfter("connectionFactoryType", n.getConnectionFactoryTypeName());
			}

			Object[] results = getConnectionPropertyValuesFromPipeline(pipeline);
			IData connectionProperties = (IData)results[0];
			IDataCursor connectionPropertiesCursor = connectionProperties.getCursor();
			String[] fields = (String[])results[1];

			// For each password field, a submitted value of ****** means the password is
			// unchanged, and the stored value is copied back, unless passwordChange names the
			// field. The match is by substring, so passwordChange "pwd1,pwd2" marks both fields as
			// changed.
			if (fields != null) {
				for(int i=0; i<fields.length; i++) {
					String pwChg  = "false";
					String pwList = IDataUtil.getString(pipeCursor, "passwordChange");

					if (pwList!=null && !pwList.equals("false") && pwList.indexOf(fields[i]) != -1) {
						pwChg = "true";
					}

					if ( pwChg.equals("false") && (IDataUtil.getString(connectionPropertiesCursor, fields[i])).equals("******") ) {
						
						// keep the stored password when only the masked placeholder was submitted
						IDataUtil.put(connectionPropertiesCursor, fields[i], IDataUtil.getString(origConnPropCursor, fields[i]));
					}
				}
			} 

			connectionPropertiesCursor.destroy();
			origConnPropCursor.destroy();
			
			IData connectionManagerProperties = getConnectionManagerPropertyValuesFromPipeline(pipeline);
			connectionManagerProperties = validateConnectionManagerProperties(connectionManagerProperties);
		
			// The merged values, the password field names and the validated manager properties go
			// to the node factory under the existing alias.
			ConnectionDataNodeFactory.updateNode(connectionAliasName, connectionProperties, fields, connectionManagerProperties);
		} catch (Throwable th) {
			throw DetailedServiceException.create(
 				118,
 				5012,
 				connectionAliasName,
 				pipeline, th);
		} finally {
			if (pipeCursor != null) pipeCursor.destroy();
		}
	}

	
	/**
	 * Deletes the connection node named by connectionAlias.
	 * @param pipeline -- 
	 *		connectionAlias,String,Input,Name of the resource, i.e., folder:resourcename. 
	 */
	public static void deleteConnectionData(IData pipeline) 
		throws  DetailedServiceException {
			
			String name = (String) IDataExt.get(pipeline, "connectionAlias");	

			// An invalid name fails before the factory is called; toString keeps the message
			// readable when the name is null.
			if (NSName.validateName(name) != null ) {
            	throw DetailedServiceException.create(
                    	118,
                    	5013,
                    	toString(name),
                    	pipeline);
			}
			try {
				ConnectionDataNodeFactory.deleteNode(name);
			} catch (Throwable th) {
                throw DetailedServiceException.create(
                        	118,
                        	5014,
                        	name,
                        	pipeline, th);				
			}
	}      
       
	
	// puts the connection manager property descriptors into the pipeline as an IData array
	public static void getConnectionManagerProperties(IData pipeline)
		throws DetailedServiceException {
		
		Locale locale = getSessionLocale();
				
		ConnectionManagerPropertiesBridge bridge = AdapterRuntimeGlobals.getConnectionManagerPropertiesBridge();
		
	    try {

	    	// Descriptors are localized for the session locale, each is converted through
	    	// getAsIData, and the array is written under connectionManagerProperties.
	    	ConnectionManagerPropertyDescriptor properties[] = bridge.getManagerPropertiesDescriptor(locale);
	    	
	    	int propertyCount = properties.length;
	    	IData propertiesIData[] = new IData[propertyCount];
	    	
	    	for (int i = 0; i < propertyCount; ++i) 
	    		propertiesIData[i] = connectionManagerPropertyDescriptorToIData(properties[i]);
	    	
			ValuesEmulator.put(pipeline, "connectionManagerProperties", propertiesIData);
		} catch (Throwable th) {
			
		    throw DetailedServiceException.create(
		    		118,
		    		5015,
		    		pipeline, th);
	     }
	}
	
	
	/**
	 * Delegates to the shared bridge; both save and update store the document returned here, not
	 * the raw pipeline values.
	 */
	private static IData validateConnectionManagerProperties(IData properties) throws DetailedException  {
		ConnectionManagerPropertiesBridge bridge = AdapterRuntimeGlobals.getConnectionManagerPropertiesBridge();
		return bridge.validateProperties(properties);
	}
	
	
	// converts the property descriptor into an IData object
	private static IData connectionManagerPropertyDescriptorToIData(ConnectionManagerPropertyDescriptor descriptor) throws DetailedServiceException
	{
		return descriptor.getAsIData();
	}
	
	
	/**
	 * This method returns the collection of connection properties objects
	 * after retrieving all the prefixed values from the pipeline input,
	 * converting them into basic datatypes or their arrays
	 * after checking for constraints imposed on them.
	 * 
	 * The implementation does not fail upon a DetailedException while 
	 * checking for constraints and/or converting the values. Instead, it
	 * collects all the DetailedExceptions into a MultiReasonException object
	 * and throws it when done with all the parameters to return a single 
	 * exception object wrapping all the exceptions that might have occured.   
	 * 
	 * @param pipeline
	 * 			the IData to literally scan through 
	 * 
	 * @return
	 * 		Object[2] with first element as the <code>IData</code> containing
	 * 		values of the parameters and second element contains names of 
	 * 		the parameters that are of type <code>PASSWORD</code>  
	 * @throws DetailedServiceException
	 * 			if it finds any exception as a result of the value conversion and
	 * 			validation of constraints imposed on the values   
	 */
	private static Object[] getConnectionPropertyValuesFromPipeline(IData pipeline) throws DetailedServiceException 
	{
		// The session locale is put into the pipeline before the metadata service is invoked with
		// that same pipeline.
		ValuesEmulator.put(pipeline, "locale", getSessionLocale());
		IData connProp = null;
		try {
			connProp = Service.doInvoke(NSName.create(SERVICE_CONNECTION_PROPERTIES_METADATA), pipeline);
		} catch(Throwable t) {
				throw DetailedServiceException.create(
					118,
					5005,
					pipeline, t);
		}
		// Both the parameter list and the .CPROP. values are read from the document the service
		// returned, not from the pipeline argument.
		IDataCursor connPropCursor = connProp.getCursor();
		IData[] params = (IData[])IDataUtil.get(connPropCursor, "parameters");

		// With no parameter list there is nothing to check, and both result slots come back null.
		if (params == null) {
			connPropCursor.destroy();
			return new Object[] {null, null};
		}
			
		LinkedList xformlist = new LinkedList();
		
		IData connectionPropertyValues = IDataFactory.create();
		IDataCursor connectionPropertyValuesCursor = connectionPropertyValues.getCursor();
		
		// Errors are collected per parameter instead of stopping at the first, so one response can
		// report every bad field.
		MultiReasonException me = null;
					
		for(int i=0; i<params.length; i++) 
		{
			IDataCursor propCursor = null;
			IDataCursor paramCursor = null;	
						
			String paramName = null;
			String paramVal = null;

			
			try 
			{
				// Null entries in the parameter list are skipped silently.
				if (params[i] != null) 
				{
					paramCursor = params[i].getCursor();
					paramName = IDataUtil.getString(paramCursor, "systemName");
					// Values are looked up under the .CPROP. prefix; for example, a parameter with
					// systemName port is read from the key .CPROP.port.
					paramVal = IDataUtil.getString(connPropCursor, 
												   CONNECTION_PROPERTIES_PREFIX+paramName);

					// If param name is not defined throw exception
					if (paramName == null) 
						throw new DetailedException(118,
							5001, 
							new String[] {String.valueOf(i)}, 
								"com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",
								IDataFactory.create(
										new Object [][] {
												{"paramName", null},
										{"paramValue", null},
										{"paramIndex", String.valueOf(i)} }),
										null); 
										
					// do value checking here
					IData properties = IDataUtil.getIData(paramCursor, "properties");
					if (properties != null) 
					{
						propCursor = properties.getCursor();
						// minStringLength and maxStringLength bound the value's length, and a
						// missing value counts as length 0; minStringLength 3 rejects "ab" and a
						// missing value, and maxStringLength 5 rejects "abcdef".
						if (propCursor.first("minStringLength")) 
						{
							String minStrLenString = IDataUtil.getString(propCursor);	
							// A non-numeric bound throws NumberFormatException, which the outer
							// Throwable handler records as a conversion failure for this
							// parameter.
							int minStrLen    = Integer.parseInt(minStrLenString);
							int connMinVal   = (paramVal == null) ? 0 : paramVal.length();
							if (connMinVal < minStrLen) 
							{
								throw new DetailedException(118,
									5002, 
									new String[] {paramName, minStrLenString}, 
								"com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",
								IDataFactory.create(
										new Object [][] {
												{"paramName", paramName},
										{"paramValue", paramVal},
										{"paramIndex", String.valueOf(i)} }),
										null);
																								
							}
						}

						if (propCursor.first("maxStringLength")) 
						{
							String maxStrLenString = IDataUtil.getString(propCursor);	
							int maxStrLen    = Integer.parseInt(maxStrLenString);
							int connMaxVal   = (paramVal == null) ? 0 : paramVal.length();
							if (connMaxVal > maxStrLen) 
							{
								throw new DetailedException(118,
									5003, 
									new String[] {paramName, maxStrLenString},
										"com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",
								IDataFactory.create(
										new Object [][] {
												{"paramName", paramName},
										{"paramValue", paramVal},
										{"paramIndex", String.valueOf(i)} }),
										null);
							}
						}
					}
               
					//
					// convert the string value to specified data type and insert it into IData
					//

					String paramType = IDataUtil.getString(paramCursor, "parameterType");
	
					paramVal = IDataUtil.getString(connPropCursor, 
							                      CONNECTION_PROPERTIES_PREFIX+paramName);
					try {
						// Without a declared type the raw string is kept; array types go through
						// stringToBasicDataTypeArray and scalar types through
						// stringToBasicDataType, and a null conversion result falls back to the
						// raw string.
						if (paramType == null) 
						{
							connectionPropertyValuesCursor.insertAfter(paramName, paramVal);
						} 
						else if (DataTypeUtil.isArrayType(paramType)) 
						{
							// it's an array
							Object v = DataTypeUtil.stringToBasicDataTypeArray(paramVal, paramType);
							if (v == null)
								v = paramVal;
								
								connectionPropertyValuesCursor.insertAfter(paramName, v);
							} 
							else 
							{
								// convert the string to a basic data type
								Object v = DataTypeUtil.stringToBasicDataType(paramVal, paramType);
								if (v == null)
									v = paramVal;
								
								connectionPropertyValuesCursor.insertAfter(paramName, v);
							}
						
					} catch (Throwable th)
					{
						// Any conversion failure becomes a DetailedException carrying the
						// parameter's name, value and index, which the outer catch adds to the
						// collected reasons.
						throw new DetailedException(118,
								5004,
								new String[] {paramName},
										"com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle", 
										IDataFactory.create(new Object[][] {
												{"paramName", paramName},
										{"paramValue", paramVal},
										{"paramIndex", String.valueOf(i)}
										}), th);

					} 
			
					
					// A parameter is recorded as a password only when it has properties and
					// isPassword is a Boolean true; the string "true" does not count.
					if (propCursor != null) 
					{					
						Object isp = IDataUtil.get(propCursor, "isPassword");
						if (isp != null && isp instanceof Boolean && ((Boolean)isp).booleanValue()) 
							xformlist.add(paramName);
					}
                	
				}
			} catch (DetailedException detailedErr)
			{
				// The first failure creates the MultiReasonException, and later failures are added
				// to that same object.
				if (me == null)
					me = new MultiReasonException(118,
						5000,
							null,
											"com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle");
				me.addReason(detailedErr);
				
			} catch(Throwable t)
			{
			    if (me == null)
					me = new MultiReasonException(118,
						5000,
						null,
						"com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle");
	
				// Failures other than DetailedException are wrapped in the same conversion-failure
				// form, with a null name shown as <???>.
				me.addReason(new DetailedException(118,
					5004, 
					new String[] {toString(paramName)},
									"com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",
								IDataFactory.create(new Object[][] {
								{"paramName", paramName},
								{"paramValue", paramVal},
									        	{"paramIndex", String.valueOf(i)}
				}), t));
				
			} finally 
			{
				if (paramCursor != null)
					paramCursor.destroy();

				if (propCursor != null)                	
					propCursor.destroy();
			}
		}

		if (connectionPropertyValuesCursor != null)
			connectionPropertyValuesCursor.destroy();
	
		if (connPropCursor != null)
		    connPropCursor.destroy();

		// if we got any exceptions, bounce them all in a single entity
		// and let top level recipient do whatever they can with  it.
		if (me != null)
			throw DetailedServiceException.create(
				118,
				5005, 
				pipeline, me);

		// The array is allocated even when no parameter is a password, so callers get a
		// zero-length array instead of null whenever parameters exist.
		String[] xformfields = new String[xformlist.size()];
	
		if (xformlist.size() > 0)
		    xformlist.toArray(xformfields);

		return new Object[] 
		                  {
				connectionPropertyValues,
				xformfields
				};
	}
	
	
	/**
	 * Builds one entry per named descriptor, holding the pipeline string found under .CMGRPROP.
	 * plus the name, or null when that key is absent; for example, the descriptor poolable reads
	 * .CMGRPROP.poolable.
	 */
	private static IData getConnectionManagerPropertyValuesFromPipeline(IData pipeline) throws DetailedException
	{
		Locale locale = getSessionLocale();
		IData connectionManagerProperties = IDataFactory.create();
		IDataCursor cmpCursor = connectionManagerProperties.getCursor();

		try {
			ConnectionManagerPropertiesBridge bridge = AdapterRuntimeGlobals.getConnectionManagerPropertiesBridge();
			ConnectionManagerPropertyDescriptor properties[] = bridge.getManagerPropertiesDescriptor(locale);

			for (int i = 0; i < properties.length; ++i)
			{
				
				String propertyName = properties[i].getName();
				if (propertyName != null)
				{
				    String value = (String)IDataExt.get(pipeline, CONNECTION_MANAGER_PROPERTIES_PREFIX+propertyName);
				    cmpCursor.insertAfter(propertyName, value);
				}
			}

			return connectionManagerProperties;

		} catch (DetailedException de) {
			// DetailedException passes through unchanged; anything else is wrapped with the
			// pipeline attached.
			throw de;
		} catch (Throwable t) {
			throw new DetailedException(
					118, 
					5016,
					null,
					"com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",
					pipeline, t);
		} finally {
			if (cmpCursor != null)
				cmpCursor.destroy();
		}
	}

	
	/**
	 * Turns a stored value into the text shown on the edit page. Null stays null, a scalar becomes
	 * its toString (an Integer 8080 becomes "8080"), and an array becomes the first string
	 * produced by DataTypeUtil.basicDataTypeArrayToStringArray, or null when that produces
	 * nothing.
	 */
	private static Object convertValueToDSPPipelineValues(Object storedVal, String paramType) throws DetailedException
	{
		  
			if (storedVal != null) {
			  Class c = storedVal.getClass();
			  
			  if (!c.isArray()) {
				  return storedVal.toString();		/* scalar */
			  }
			  
			  String[] s = DataTypeUtil.basicDataTypeArrayToStringArray(storedVal);
			  
			  if (s != null && s.length > 0)
				  return s[0];
				
			}
		  
			return null;
		
	}

	
	/**
	 * Produces one descriptor document per manager property, in descriptor order; value is
	 * appended only when the node has stored manager properties.
	 */
	private static IData[] getConnectionManagerPropertiesFromNode(ConnectionDataNode node) 
		throws DetailedException {

		Locale locale = getSessionLocale();
		IData connManagerPropertyValues = node.getConnectionManagerProperties();
		IData[] propertiesIData = null;

      	try {
      		ConnectionManagerPropertiesBridge bridge = AdapterRuntimeGlobals.getConnectionManagerPropertiesBridge();
    	    ConnectionManagerPropertyDescriptor properties[] = bridge.getManagerPropertiesDescriptor(locale);

    	    propertiesIData = new IData[properties.length];
    	    	
    	    for (int i = 0; i < properties.length; ++i)
    	    {
    	        String propertyName = properties[i].getName();
    	        propertiesIData[i] = properties[i].getAsIData();
    	        
    	        if (connManagerPropertyValues != null)
    	        {
        	        IDataCursor cursor = propertiesIData[i].getCursor();
    	        	// The cursor is moved to the end so that value follows the descriptor's own
    	        	// fields.
    	        	cursor.last();
    	        	
    	        	String value = (String)IDataExt.get(connManagerPropertyValues, propertyName);
    	            cursor.insertAfter("value", value);
    	            cursor.destroy();
    	        }
    	    }

			return propertiesIData;
        
      	} catch (DetailedException de) {
      		throw de;
      	} catch (Throwable t) {
      		throw new DetailedException(
					118, 
					5016,
					null,					
					"com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",
					null, t);
		}
  	}
    /*
     * Returns the metadata and, on request, the property values and state
     * of a connection in a single call.
     */
	public static void getAllConnectionMetadata(IData pipeline) throws DetailedServiceException, Exception 
	{
		IDataCursor pipeCursor = pipeline.getCursor();
		IDataCursor pipeCursor2 = null;
		boolean getMetadata=IDataUtil.getBoolean(pipeCursor, "getMetadata");
		boolean getConnectionProperties=IDataUtil.getBoolean(pipeCursor, "getConnectionPropertiesValue");
		boolean getConnectionManagerProperties=IDataUtil.getBoolean(pipeCursor, "getConnectionManagerPropertiesValue");
		boolean getConnectionState=IDataUtil.getBoolean(pipeCursor, "getConnectionState");
		String connectionAlias = IDataUtil.getString(pipeCursor, "connectionAlias");

		Locale locale = null;
		// A Locale object placed in the pipeline takes precedence; otherwise the client locale
		// from AdapterUtil is used.
		Object loc = IDataUtil.get(pipeCursor, "locale");
		if (loc instanceof Locale)
			locale = (Locale)loc;
		else
			locale = AdapterUtil.getClientLocale();

		boolean dontWrap = false;
		
		ConnectionDataNode connectionDataNode = null;
		
		try {
			if (connectionAlias != null)
			{
				NSNode ns = Namespace.current().getNode(NSName.create(connectionAlias));
				// An alias that names no node, or a node of another class, leaves
				// connectionDataNode null; the value sections are then skipped and the metadata
				// falls back to pipeline inputs.
				if (ns != null && ns instanceof ConnectionDataNode) {
					connectionDataNode = (ConnectionDataNode)(ns);
				}
			}
			
			if (connectionDataNode != null && 
				(getConnectionProperties || getConnectionManagerProperties || getConnectionState) ) 
			{
				// A cloned cursor placed at the end appends outputs after the existing entries,
				// without moving the cursor used to read the inputs.
				pipeCursor2 = pipeCursor.getCursorClone();
				pipeCursor2.last();
				
				if (getConnectionProperties)
					pipeCursor2.insertAfter("connectionPropertiesValues", connectionDataNode.getConnectionProperties()); 
			
				if (getConnectionManagerProperties)
				{
					IData cp = connectionDataNode.getConnectionManagerProperties();
					// The manager properties are deep-cloned, so replacing the poolable flag with
					// display text does not change the node's stored document.
					IData cmp = IDataUtil.deepClone(cp);
					IDataCursor cu = cmp.getCursor();
					if (cu.first())
					{
						do {
							// The first key equal to poolable, ignoring case, is translated:
							// "true" becomes the localized true label and any other value the
							// localized false label.
							if (cu.getKey().equalsIgnoreCase("poolable"))
							{
								if (IDataUtil.getString(cu).equalsIgnoreCase("true"))
								{
									cu.setValue(AdapterRuntimeGlobals.UI_RESOURCE_MANAGER.getStringResource("ARTAdmin.true.display",locale));
								} 
								else
								{
									cu.setValue(AdapterRuntimeGlobals.UI_RESOURCE_MANAGER.getStringResource("ARTAdmin.false.display",locale));
								}
								break;
							}
						} while (cu.next());
					}
					cu.destroy();
					pipeCursor2.insertAfter("connectionManagerPropertiesValues", cmp); 
				}
				
				if (getConnectionState) 
				{
					ConnectionResource resource = connectionDataNode.getConnectionResource();
					String er = connectionDataNode.getError() != null? 
												 AdapterRuntimeGlobals.UI_RESOURCE_MANAGER.getStringResource("ARTAdmin.true.display",locale) :
												 AdapterRuntimeGlobals.UI_RESOURCE_MANAGER.getStringResource("ARTAdmin.false.display",locale);				
					// enabled, pendingEnabled, disabled and unknown each get their own localized
					// label; every other state string gets the shutting-down label.
					String st = ConnectionResource.getStateString((resource==null?-1:resource.getUnsynchronizedState()));
					if (st.equalsIgnoreCase("enabled"))
					{
						st = AdapterRuntimeGlobals.UI_RESOURCE_MANAGER.getStringResource("ARTAdmin.enabled.display",locale);
					} 
					else if (st.equalsIgnoreCase("pendingEnabled"))
					{
						st = AdapterRuntimeGlobals.UI_RESOURCE_MANAGER.getStringResource("ARTAdmin.pendingEnabled.display",locale);
					} 
					else if (st.equalsIgnoreCase("disabled"))
					{
						st = AdapterRuntimeGlobals.UI_RESOURCE_MANAGER.getStringResource("ARTAdmin.disabled.display",locale);
					} 
					else if (st.equalsIgnoreCase("unknown"))
					{
						st = AdapterRuntimeGlobals.UI_RESOURCE_MANAGER.getStringResource("ARTAdmin.unknown.display",locale);
					} 
					else 
					{
						st = AdapterRuntimeGlobals.UI_RESOURCE_MANAGER.getStringResource("ARTAdmin.shuttingdown.display",locale);
					}
					IData state = IDataFactory.create(new Object[][] {
    														{ "connectionState",  st }, 
    														{ "hasError", er }
    							});
					pipeCursor2.insertAfter("connectionState", state);
				}
				pipeCursor2.destroy();
				pipeCursor2 = null;
			}
			
			// Metadata needs an adapter type, taken from the node when one was found and otherwise
			// from adapterTypeName and connectionFactoryType in the pipeline.
			if (getMetadata) 
			{
				pipeCursor2 = pipeCursor.getCursorClone();
				pipeCursor2.last();
				
				String adapterTypeName = null;
				String connectionFactoryType = null;
				
				if (connectionDataNode != null) 
				{
					adapterTypeName = connectionDataNode.getAdapterTypeName();
					connectionFactoryType = connectionDataNode.getConnectionFactoryTypeName();				
				}
				else 
				{				
					pipeCursor2 = pipeCursor.getCursorClone();
					adapterTypeName    = IDataUtil.getString(pipeCursor2, "adapterTypeName");	
					connectionFactoryType = IDataUtil.getString(pipeCursor2, "connectionFactoryType");
				}
				
				if (adapterTypeName == null)
				{
					// dontWrap marks this as the missing-input case, so the outer catch raises the
					// service error without attaching a cause.
					dontWrap = true;
					throw new DetailedException(
							118,
							5019, null,
							"com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",
							pipeline,
							null);
				}
					
				AdapterType atype = AdapterTypeManager.getAdapterType(adapterTypeName);
				if (atype != null){
					pipeCursor2.insertAfter("adapterTypeDisplayName", atype.getAdapterDisplayName(locale));
				}
				
				try {
					// getConnectionManagerProperties runs on a scratch document and only its
					// result is copied over, so its own writes stay out of the caller's pipeline.
					IData res =  IDataFactory.create();
					getConnectionManagerProperties(res);
					pipeCursor2.insertAfter("connectionManagerProperties", ValuesEmulator.get(res, "connectionManagerProperties"));
				} catch (Throwable t)
				{
					throw new DetailedException(
							118,
							5017, null,
							"com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",
							pipeline,
							t);
				}
			
					try {
						// getConnectionProperties runs on a scratch document holding the type,
						// locale and factory class; displayName, description and parameters read
						// back from it become connectionTypeDisplayName, connectionTypeDescription
						// and connectionProperties.
						IData res =  IDataFactory.create(new Object[][]{{"adapterTypeName" , adapterTypeName},{"locale",locale},{"connectionFactoryType" , connectionFactoryType}});
						getConnectionProperties(res);
						IDataCursor resCursor = res.getCursor();
						pipeCursor2.insertAfter("connectionTypeDisplayName", IDataUtil.getString(resCursor, "displayName"));
						pipeCursor2.insertAfter("connectionTypeDescription", IDataUtil.getString(resCursor, "description"));
						pipeCursor2.insertAfter("connectionProperties", IDataUtil.getIDataArray(resCursor, "parameters"));	
						resCursor.destroy();
					}
					catch (Throwable t)
					{
						throw new DetailedException(
								118,
								5018, null,
								"com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",
								pipeline,
								t);
					}
				pipeCursor2.destroy();	
			}	
		}
		catch (Throwable t)
		{
			if (dontWrap)
				throw DetailedServiceException.create(
					118,
					5019,
					pipeline);
			else
				throw DetailedServiceException.create(
					118,
					5019, 
					pipeline, t);
		} finally 
		{
			if (pipeCursor2 != null)
				pipeCursor2.destroy();

			if (pipeCursor != null)
				pipeCursor.destroy();
		}
	}
	
	/**
	 * Replaces, in place, the value of each parameter whose parameterType contains "String" with
	 * StringDT's HTML-encoded form, and writes an empty encodedParameters document. Parameters of
	 * other types, such as java.lang.Integer, keep their values.
	 */
	public static void htmlEncodeConnProps(IData pipeline) throws DetailedServiceException {
		IDataCursor idc = pipeline.getCursor();
		IData encodedValues = IDataFactory.create();

		try {
			IData params[] = (IData[]) IDataUtil.get(idc, "parameters");
			if (params != null) {
				IDataCursor pdc = null;
				try {
					for (int i = 0; i < params.length; i++) {
						pdc = params[i].getCursor();
						if (pdc.first("parameterType")) {
							String dType = IDataUtil.getString(pdc);
							if (dType.indexOf("String") != -1) {
								pdc.first("value");
								String val = IDataUtil.getString(pdc);
								pdc.first("value");
								pdc.setValue(StringDT.HTMLEncode(val));
							}
						}
					}		
				}finally {
					if (pdc != null)
						pdc.destroy();
				}
			}
			IDataUtil.put(idc, "encodedParameters", encodedValues);
		}
		finally {
			idc.destroy();
		}
	}

	/**
	 * Uses the same session paging as the connection search, with keys that carry the
	 * _Polling_Notification_searchKey suffix; adapter A in session S with the search * caches its
	 * page under A_S_Polling_Notification_searchKey_* and the search text under
	 * A_S_Polling_Notification_searchKey_searchKey.
	 */
	private static void retrievePollingNotificationsBySearch(IData pipeline)
			throws DetailedServiceException,DetailedException {

		String listener_notification_searchkey_suffix = "_Polling_Notification_searchKey";
		Session session = Service.getSession();
		String adapterTypeName = null;
		Page currentPage = null;
		Paginator paginator = null;
		IData[] notications = null;
		int pageNumber = 1;

		adapterTypeName=(String) IDataExt.get(pipeline, "adapterTypeName");	        
		String action=(String) IDataExt.get(pipeline, "action");
		String sortCriteria = (String) IDataExt.get(pipeline, "sort");
		String filterByConnName = (String) IDataExt
				.get(pipeline, "searchNotificationName");
		String searchNotificationName = "*";
		if (filterByConnName != null && !filterByConnName.equals("")) {
			searchNotificationName = filterByConnName;
		}
		String previousSearchName = (String) session.get(adapterTypeName + "_"
				+ session.getSessionID()
				+ listener_notification_searchkey_suffix + "_searchKey");
		
		String goToPageNumber=(String) IDataExt.get(pipeline, "pageNumber");

		// drop the cached page when no search name is given or the search name has changed
		if (filterByConnName == null || !searchNotificationName.equals(previousSearchName)) {

			session.remove(adapterTypeName + "_" + session.getSessionID()
					+ listener_notification_searchkey_suffix + "_" + previousSearchName);
			session.remove(adapterTypeName + "_" + session.getSessionID()
					+ listener_notification_searchkey_suffix + "_searchKey");

		}

		// Sorting, or any of the listed actions, discards the cached page but keeps its number, so
		// the rebuilt list reopens at the same position.
		if (sortCriteria != null || (action!=null && (action.equalsIgnoreCase("disableNotification") || action.equalsIgnoreCase("suspendNotification")
				 || action.equalsIgnoreCase("resumeNotification") ||  action.equalsIgnoreCase("edit") ||  action.equalsIgnoreCase("enableNotification"))) ){
				currentPage = (Page) session.get(adapterTypeName + "_"
						+ session.getSessionID() + listener_notification_searchkey_suffix + "_"
						+ searchNotificationName);	  
		        if(currentPage != null) {
		      		  pageNumber= currentPage.getPageNum();	      		
		        }
	           
	             session.remove(adapterTypeName + "_" + session.getSessionID() + listener_notification_searchkey_suffix + "_"
	            		 + searchNotificationName);
		}

		if (session.containsKey(adapterTypeName + "_" + session.getSessionID() + listener_notification_searchkey_suffix + "_"
				+ previousSearchName)) {
			currentPage = (Page) session.get(adapterTypeName + "_"
					+ session.getSessionID() + listener_notification_searchkey_suffix+ "_"
					+ previousSearchName);
			if(currentPage !=null){
				paginator = currentPage.getPaginator();

				String prev = (String) IDataExt.get(pipeline, "prev");

				if (action == null
						|| (action != null && !action.equalsIgnoreCase("editConnection")
								&& !action.equalsIgnoreCase("lastAccessPage"))) {
					if (prev != null && prev.equalsIgnoreCase("true")) {
						currentPage = paginator.getPrevPage(currentPage);
					} else if (prev != null && prev.equalsIgnoreCase("false")) {
						currentPage = paginator.getNextPage(currentPage);
					}
					else if (goToPageNumber!=null && goToPageNumber.length() > 0 && Integer.parseInt(goToPageNumber) > 0){
		        			  currentPage = paginator.getPage(currentPage, Integer.parseInt(goToPageNumber));
		        		  }
				}
				session.setValue(adapterTypeName + "_" + session.getSessionID()
								+ listener_notification_searchkey_suffix+ "_"
								+ previousSearchName, currentPage);
			}

		} else {

			// Each notification is kept only when ConnectionDataNodeManager's name filter accepts
			// its node, looked up by notificationNodeName, for the search text.
			List<IData> filteredNotifications = new ArrayList<IData>();//List of Filtered Polling Notification after regex.
			IData[] data = NotificationScheduler.getAllNotificationData(adapterTypeName);
			for (IData data2 : data) {
				String nodeName = (String)IDataExt.get(data2,"notificationNodeName");
				NotificationNode node = NotificationManager.getManager().getNotificationNode(nodeName);
				if (ConnectionDataNodeManager.getManager().filterByName(node,searchNotificationName)) {
					filteredNotifications.add(data2);
				}
			}
			data = filteredNotifications.toArray(new IData[filteredNotifications.size()]);// Converting List to IData[];

			if (sortCriteria != null) {//Sorting as per the parameter.
				boolean reverse = false;
				String desc = (String) IDataExt.get(pipeline, "DES");
				if (desc != null && desc.equalsIgnoreCase("true")) {
					reverse = true;
				}

				// PN sorts by the WmART field, State by notificationEnabled, and any other code by
				// notificationNodeName.
				if (sortCriteria.equalsIgnoreCase("PN")) {
					data = IDataUtil.sortIDataArrayByKey(data, "WmART", 0,
							null, reverse);

				} else if (sortCriteria.equalsIgnoreCase("State")) {
					data = IDataUtil.sortIDataArrayByKey(data,
							"notificationEnabled", 0, null, reverse);
				} else {
					data = IDataUtil.sortIDataArrayByKey(data,
							"notificationNodeName", 0, null, reverse);
				}
			} else {//Sorting as per the Node Name.
				data = IDataUtil.sortIDataArrayByKey(data,
						"notificationNodeName", 0, null, false);
			}

			paginator = new PaginatorImpl(data,
					AdapterRuntimeGlobals.getPageSize());
			currentPage = paginator.getFirstPage();

			if (currentPage!=null) {
				// go back to the page shown before the sort or action
				if ((action!=null && action.length() > 0) || sortCriteria!=null) {
					while (currentPage.getPageNum() != pageNumber) {
						currentPage = paginator.getNextPage(currentPage);
					}
				}
				session.setValue(adapterTypeName + "_" + session.getSessionID()
						+ listener_notification_searchkey_suffix+ "_searchKey",
						searchNotificationName);
				session.setValue(adapterTypeName + "_" + session.getSessionID()
						+ listener_notification_searchkey_suffix+ "_"
						+ searchNotificationName, currentPage);
			}

		}

		if (currentPage!=null) {
			IDataExt.set(pipeline, "pageLabel", currentPage.displayFormat());	
			String arr[] = PaginatorUtil.getPages(currentPage.getTotalPage(),currentPage.getPageNum());        	   
			IDataExt.set(pipeline, "totalNosOfPages", arr);
			IDataExt.set(pipeline, "pageSize", new Integer(currentPage.getTotalPage()));
			IDataExt.set(pipeline, "pStart", new Integer(currentPage.getPageNum()));
			IDataExt.set(pipeline, "notificationDataList", (IData[]) currentPage
					.getContents());		
		} else {
			IDataExt.set(pipeline, "pageSize",new Integer(1));
			IDataExt.set(pipeline, "pStart",new Integer(1));
			IDataExt.set(pipeline, "notificationDataList", notications);
			IDataExt.set(pipeline, "pageLabel", "No Records Found");
		}
	}

	/**
	 * Retreive polling notifications for an adapter
	 * @param pipeline
	 *			adapterTypeName, String, Input
	 *				adapter name			
	 *			notificationDataList, IData, Output
	 */
	public static void retrievePollingNotifications(IData pipeline)
		throws DetailedServiceException {
			String adapterTypeName = null;
	        String fromDeveloper = null;
			
			adapterTypeName=(String) IDataExt.get(pipeline, "adapterTypeName");

			// A missing adapter type is rejected before the try block, so it is reported as
			// missing input rather than as a retrieval failure.
			if (adapterTypeName == null) {
				throw DetailedServiceException.create(
			 		116,
	 				3100,
	 				pipeline);
			}
						
			try {

				fromDeveloper = (String)IDataExt.get (pipeline, "displayName");
				// Without displayName the full list is returned sorted and unpaged; when there are
				// no notifications, notificationDataList is not written.
				if(fromDeveloper == null) {

					IData[] data = NotificationScheduler.getAllNotificationData(adapterTypeName);

					data = IDataUtil.sortIDataArrayByKey(
							data, "notificationNodeName", 0, null, false);

					if (data.length > 0)
						IDataExt.set(pipeline, "notificationDataList", data);		

				} else {
					retrievePollingNotificationsBySearch(pipeline);
				}

			} catch (Throwable th) {
				throw DetailedServiceException.create(
					116,
					3020,
					toString(adapterTypeName),
					pipeline, th);
			}	
	
	}

	/**
	 * Retreive listener notifications for an adapter
	 * @param pipeline
	 *			adapterTypeName, String, Input
	 *				adapter name			
	 *			notificationDataList, IData, Output
	 */
	public static void retrieveListenerNotifications(IData pipeline)
		throws DetailedServiceException {
			String adapterTypeName = null;
	        String fromDeveloper = null;

			adapterTypeName=(String) IDataExt.get(pipeline, "adapterTypeName");

			if (adapterTypeName == null) {
				throw DetailedServiceException.create(
			 		116,
	 				3100,
	 				pipeline);
			}

			// The adapter type must be registered; an unknown name fails before any notification
			// lookup.
			AdapterType adapterType = AdapterTypeManager.getAdapterType(adapterTypeName);
			if (adapterType == null) {
                throw DetailedServiceException.create(
                    117,
                    4006,
                    adapterTypeName,
                    pipeline);
            }        		
			try {

				fromDeveloper = (String)IDataExt.get (pipeline, "displayName");
				if(fromDeveloper == null) {
					NotificationManager nm = NotificationManager.getManager();
					IData[] data = nm.getAllListenerNotificationDisplay(adapterTypeName);
					data = IDataUtil.sortIDataArrayByKey(
							data, "notificationNodeName", 0, null, false);

					if (data.length > 0)
						IDataExt.set(pipeline, "notificationDataList", data);					
				} else {
					retrieveListenerNotificationsBySearch(pipeline);
				}

			} catch (Throwable th) {
				throw DetailedServiceException.create(
					116,
					3020,
					toString(adapterTypeName),
					pipeline, th);
			}	
	
	}


	  /**
	   * Returns one page of listener notifications; here the search text is saved under
	   * adapter_session_Notification_Listener_searchKey, and the page under that key plus _ and
	   * the search text.
	   */
	  private static void retrieveListenerNotificationsBySearch(IData pipeline)
	            throws  DetailedServiceException, DetailedException{
	      try{
	        String listener_notification_searchkey_suffix = "_Notification_Listener_searchKey";

	        Session session = Service.getSession();
	        String adapterTypeName = null;
	        Page currentPage = null;
	        Paginator paginator = null;
	        IData[] data =null;
	        int pageNumber=1;
	        
	        adapterTypeName=(String) IDataExt.get(pipeline, "adapterTypeName");	        
	        String action=(String) IDataExt.get(pipeline, "action");
	        String sortCriteria=(String) IDataExt.get(pipeline, "sort");
	        String filterByListenerName=(String) IDataExt.get(pipeline, "searchListenerNotificationName");
	        
	        String searchListenerName = "*";
	        if(filterByListenerName != null && !filterByListenerName.equals("")){
	        	searchListenerName=filterByListenerName;
	        }
	        
	        String previousSearchName = (String) session.get(adapterTypeName + "_" + session.getSessionID()
	                + listener_notification_searchkey_suffix);
	        String goToPageNumber=(String) IDataExt.get(pipeline, "pageNumber");


	        // drop the cached page when no search name is given or the search name has changed
	        if (filterByListenerName == null || !searchListenerName.equals(previousSearchName) ) {

	            session.remove(adapterTypeName + "_" + session.getSessionID() + listener_notification_searchkey_suffix + "_" + previousSearchName);
	            session.remove(adapterTypeName + "_" + session.getSessionID() + listener_notification_searchkey_suffix);

	        }

	        if (sortCriteria!=null || (action!=null && (action.equalsIgnoreCase("disableNotification") ||  action.equalsIgnoreCase("enableNotification"))) )
	        {
	      		currentPage = (Page) session.get(adapterTypeName + "_"
	                              + session.getSessionID() + listener_notification_searchkey_suffix + "_"+ searchListenerName);	  
	      		if(currentPage != null)
	      		{
	      				  pageNumber= currentPage.getPageNum();	      		
	      		}

	      		session.remove(adapterTypeName + "_" + session.getSessionID() + listener_notification_searchkey_suffix + "_"+ searchListenerName );

	        }
	        
	      	boolean reverse=false;    
	      	String sortKey=null;

	        if (adapterTypeName != null && !adapterTypeName.equals("")) {
	        	if ( session.containsKey(adapterTypeName + "_" + session.getSessionID() + listener_notification_searchkey_suffix + "_"+ previousSearchName)){    
	        		currentPage = (Page) session.get(adapterTypeName + "_"
	                              + session.getSessionID() + listener_notification_searchkey_suffix + "_"+ previousSearchName);
	        		if(currentPage !=null){
	        			paginator = currentPage.getPaginator();	        			
		              String prev =(String) IDataExt.get(pipeline, "prev");
		              
		              if(action==null ||  (action!=null && !action.equalsIgnoreCase("editConnection") && !action.equalsIgnoreCase("lastAccessPage"))){
	            		  if (prev!=null && prev.equalsIgnoreCase("true")){
	            			  currentPage = paginator.getPrevPage(currentPage);
	            		  }
	            		  else if (prev!=null && prev.equalsIgnoreCase("false")){
	            			  currentPage = paginator.getNextPage(currentPage);
	            		  }
	            		  else if (goToPageNumber!=null && goToPageNumber.length() > 0 && Integer.parseInt(goToPageNumber) > 0){
	            			  currentPage = paginator.getPage(currentPage, Integer.parseInt(goToPageNumber));
	            		  }
	              	  }
	            	  session.setValue(adapterTypeName + "_" + session.getSessionID()+ listener_notification_searchkey_suffix + "_" + previousSearchName,currentPage);
	        		}
	             }

	                else
	                {
		              data = NotificationManager.getManager().getAllListenerNotificationDisplay(adapterTypeName);//Get All Listener Notifications
		              // Filtering runs only when searchListenerNotificationName was supplied at
		              // all; an empty value is not filtered, although it is cached under *.
		              if (filterByListenerName!=null) {
		            	  List<IData> filteredListeners = new ArrayList<IData>();//List of Filtered Listeners.
		            	  for (IData data2 : data) {
		            		  String nodeName = (String)IDataExt.get(data2,"notificationNodeName");
		            		  NotificationNode node  = NotificationManager.getManager().getNotificationNode(nodeName);
		            		  if(ConnectionDataNodeManager.getManager().filterByName(node,searchListenerName)){
		                		  filteredListeners.add(data2);
		                	  }
		            	  }
		            	  data = filteredListeners.toArray(new IData[filteredListeners.size()]);//Converting List to IData[]
		              }

			          if (sortCriteria != null) {
			        	  	String desc = (String) IDataExt.get(pipeline, "DES");
			        	  	if (desc!=null && desc.equalsIgnoreCase("true")) {
			        	  		reverse=true;
			        	  	}

			        	  	// sortKey records the field used, so the page rows can be sorted again
			        	  	// the same way after they are synced.
			        	  	if (sortCriteria.equalsIgnoreCase("PN")) {
			        	  		data = IDataUtil.sortIDataArrayByKey(data, "WmART",0,null, reverse);
			        	  		sortKey="WmART"; 

			        	  	} else if (sortCriteria.equalsIgnoreCase("EN")) {
			        	  		data = IDataUtil.sortIDataArrayByKey(data, "notificationEnabled",0, null, reverse);
			        	  		sortKey="notificationEnabled";
			        	  	} else if (sortCriteria.equalsIgnoreCase("RunAsUser")) {
			        	  		data = IDataUtil.sortIDataArrayByKey(data, "serviceUser",0, null, reverse);
			        	  		sortKey="serviceUser";
			        	  	}
			        	  	else {
			        	  		data = IDataUtil.sortIDataArrayByKey(data, "notificationNodeName",0, null, reverse);
			        	  		sortKey="notificationNodeName";
			        	  	}
	                  } else {
	                	  	data = IDataUtil.sortIDataArrayByKey(data, "notificationNodeName",0, null, false);
	                  }

	        	  	paginator = new PaginatorImpl(data, AdapterRuntimeGlobals.getPageSize());
	        	  	currentPage = paginator.getFirstPage();
	                // go to the right page
	              	if ((action!=null && action.length() > 0) || sortCriteria!=null) {
	                	while (currentPage.getPageNum() != pageNumber) {
		      		          currentPage = paginator.getNextPage(currentPage);
	      		        }
	              	}

	              	session.setValue(adapterTypeName + "_" + session.getSessionID()+ listener_notification_searchkey_suffix, searchListenerName);
	              	session.setValue(adapterTypeName + "_" + session.getSessionID()+ listener_notification_searchkey_suffix + "_" + searchListenerName,currentPage );
	                }
	        }
	        
	        if (currentPage!=null) {
				IDataExt.set(pipeline, "pageLabel", currentPage.displayFormat());		   
				String arr[] = PaginatorUtil.getPages(currentPage.getTotalPage(),currentPage.getPageNum());        	   
		        IDataExt.set(pipeline, "totalNosOfPages", arr);
		        IDataExt.set(pipeline, "pageSize", new Integer(currentPage.getTotalPage()));
		        IDataExt.set(pipeline, "pStart", new Integer(currentPage.getPageNum()));
		        // The cached page rows are refreshed with the listener notifications' latest state
		        // before display; when a sort key was used, the refreshed array is sorted again by
		        // that key and direction.
		        IData[] syncedNotifications = NotificationManager.getManager()
		          .syncWithLatestListenerNotifications(adapterTypeName, (IData[])currentPage.getContents()); 
		        
		        if (sortKey != null) {
		        	syncedNotifications = IDataUtil.sortIDataArrayByKey(syncedNotifications, 
		        			sortKey, 0, null, reverse);
		        }
			   
			   IDataExt.set(pipeline, "notificationDataList", syncedNotifications);
				
			}  else {
				IDataExt.set(pipeline, "pageSize",new Integer(1));
			    IDataExt.set(pipeline, "pStart",new Integer(1));
	            IDataExt.set(pipeline, "notificationDataList", data);
	            IDataExt.set(pipeline, "pageLabel", "No Records Found");
			}
	      }catch (DetailedException e) {
	 		 // A DetailedException from the managers becomes a service error that carries its
	 		 // localized message.
	 		 throw DetailedServiceException.create(
	 	        		116,
	 	                3104,
	 	                new String[] {e.getLocalizedMessage()}, pipeline,e);
	      }
	    }	

	/**
	 * Retrieve all runtime status information for the notification
	 * @param pipeline
	 * 		notificationNodeName, String, Input
	 * 			notification resource name
	 * 		notificationData, IData, Output
	 */
	public static void retrievePollingNotificationData(IData pipeline)
		throws DetailedServiceException {

		String notificationName = (String)IDataExt.get (pipeline, "notificationNodeName");
		
		
		if (notificationName == null) {
			throw DetailedServiceException.create(
			 		116,
	 				3101,
	 				pipeline);
		}

		IData data = NotificationScheduler.getNotificationData(notificationName);
		IDataExt.set(pipeline, "notificationData", data);

		
	
	}

	/**
	 * Retrieves information on the JMS related config
	 * @param pipeline
	 * 		notificationNodeName, String, Input
	 * 			notification resource name
	 * 		isJMSConfigured
	 * 		ConnectionAliasName
	 *		DestinationName
	 *		DestinationType
	 */
	public static void retrievePollingNotificationJMSData(IData pipeline)
		throws DetailedServiceException {

		String notificationName = (String)IDataExt.get (pipeline, "notificationNodeName");
		
		
		if (notificationName == null) {
			throw DetailedServiceException.create(
			 		116,
	 				3101,
	 				pipeline);
		}

		IDataCursor pCursor = null;
		try {
			pCursor = pipeline.getCursor();
			NotificationNode node;

			node = NotificationManager.getManager().getNotificationNode(notificationName);
			if (node == null) {
				throw DetailedServiceException.create(
				 		116,
		 				3101,
		 				pipeline);
			}
		
			
			boolean isJMSConfigured = node.isJMSConfigured();
			
			if (isJMSConfigured) {
				String jmsConnectionAliasName = node.getJMSConnectionAliasName();
				String jmsDestinationName = node.getJMSDestinationName();
				String jmsDestinationType = node.getJMSDestinationType();
				
				// DestinationType is written as an int parsed from the node's value;
				// isJMSConfigured is always written, while the three JMS fields are written only
				// when JMS is configured.
				IDataUtil.put(pCursor ,"DestinationType", Integer.parseInt( jmsDestinationType.toString()));
				IDataUtil.put(pCursor ,"ConnectionAliasName", jmsConnectionAliasName);
				IDataUtil.put(pCursor ,"DestinationName", jmsDestinationName);
				
			}
			
			
			IDataUtil.put(pCursor ,"isJMSConfigured", isJMSConfigured);
							
			
		} catch (Throwable t) {
			throw DetailedServiceException.create(
			 		116,
	 				3101,
	 				pipeline, t);			
			
		}finally {
			if (pCursor != null)
				pCursor.destroy();
		}
	
	}

	/**
	 * Retrieve information about the capabilities of the notification
	 * @param pipeline
	 * 		notificationNodeName, String, Input
	 * 			notification resource name
	 * 		isClusterAware, String, Output
	 * 			"true" if the server is clustered
	 * 		supportedModes, IData[], Output
	 *			modeName, String, Output
	 *				internal system name for the mode
	 * 			displayName, String, Output
	 * 				display name for the mode
	 */
	public static void retrievePollingNotificationCapabilities(IData pipeline)
		throws DetailedServiceException {

		String notificationName = (String)IDataExt.get (pipeline, "notificationNodeName");
		if (notificationName == null) {
			throw DetailedServiceException.create(
			 		116,
	 				3101,
	 				pipeline);
		}

		IDataCursor pCursor = null;
		try {
			pCursor = pipeline.getCursor();
			
			// isClusterAware is written before the node lookup, so it is present in the pipeline
			// even when that lookup then fails.
			IDataUtil.put(pCursor ,"isClusterAware", String.valueOf(ClusterConfig.isServerClustered()));
			
			NotificationNode node = NotificationManager.getManager().getNotificationNode(notificationName);
			if (node == null) {
				throw DetailedServiceException.create(
				 		116,
		 				3101,
		 				pipeline);
			}
					
			// get names of polling modes supported by the notification
			String adapterName = node.getAdapterTypeName();
			String templateName = node.getNotificationClassName();
			// The supported polling modes depend on the adapter type and notification class; each
			// mode gets a display name from the resource key Cluster.mode. plus the mode name, in
			// the client locale.
			ArrayList supportedModes = ClusterConfig.getSupportedPollingModes(adapterName, templateName);
		
			// get the display name of each supported mode
			ArrayList displayModes = new ArrayList();
			for (int i = 0; i < supportedModes.size(); i++) {
				String modeName = (String)supportedModes.get(i);
				String displayName = AdapterRuntimeGlobals.UI_RESOURCE_MANAGER.getStringResourceClientLocale("Cluster.mode."+modeName);
				IData  entry = IDataFactory.create(  new Object[][] {
				    			{ "modeName",    modeName }, 
				    			{ "displayName", displayName }
    				});
				displayModes.add(entry);
			}
			
			IDataUtil.put(pCursor, "supportedModes", displayModes.toArray(new IData[displayModes.size()]));
		
		} catch (Throwable t) {
			throw DetailedServiceException.create(
			 		116,
	 				3101,
	 				pipeline, t);			
			
		}finally {
			if (pCursor != null)
				pCursor.destroy();
		}
	}
	
	/**
	 * Changes the enable or suspend state of a polling notification, or the enable state of a listener notification.
	 * @param pipeline
	 * 		notificationNodeName, String
	 * 		action, String	
	 */
	public static void setNotificationStatus(IData pipeline) 
		throws DetailedServiceException {

		String notificationName = (String)IDataExt.get (pipeline, "notificationNodeName");

		
		if (notificationName == null || notificationName.length() <= 0) {
			throw DetailedServiceException.create(
			 		116,
	 				3105,
	 				"notificationNodeName", pipeline);
		}

		NotificationNode node;
		NotificationManager nm = NotificationManager.getManager();
		try {
			node = nm.getNotificationNode(notificationName);
		} catch (DetailedException de) {
		
			throw DetailedServiceException.create(
			 		116,
	 				3106,
	 				notificationName, pipeline, de);
		}
		String status = (String)IDataExt.get (pipeline, "action");
		
		// For a polling notification, suspendNotification and resumeNotification toggle
		// suspension, and any other action sets enablement, enabling only on enableNotification;
		// so disableNotification, and also a missing action, disable it. For other notifications,
		// enableNotification enables and anything else disables.
		if (node.isPollingNotification()) {
			if ("suspendNotification".equals(status) || "resumeNotification".equals(status)) {
				NotificationScheduler.setSuspend(notificationName, "suspendNotification".equals(status));
			} else {

				NotificationScheduler.setEnable(notificationName, "enableNotification".equals(status));
			}
			
		} else {
		
			try {
				nm.setListenerNotificationStatus(notificationName, "enableNotification".equals(status));
			} catch (DetailedException de) {
			
				throw DetailedServiceException.create(
						116,
						3107,
				 		new String[] {notificationName, de.getLocalizedMessage()},
			 			pipeline, de);
			}
		}
	}

	/**
	 * Change enablement state of Publish to EventBus for the notification. 
	 * @param pipeline
	 * 		notificationNodeName, String
	 * 		eventaction, String	
	 */
	public static void setPublishToEventbusStatus(IData pipeline) 
		throws DetailedServiceException {

		String notificationName = (String)IDataExt.get (pipeline, "notificationNodeName");

		
		if (notificationName == null || notificationName.length() <= 0) {
			throw DetailedServiceException.create(
			 		116,
	 				3132,
	 				"notificationNodeName", pipeline);
		}

		NotificationNode node;
		NotificationManager nm = NotificationManager.getManager();
		try {
			node = nm.getNotificationNode(notificationName);
		} catch (DetailedException de) {
		
			throw DetailedServiceException.create(
			 		116,
	 				3133,
	 				notificationName, pipeline, de);
		}
		String status = (String)IDataExt.get (pipeline, "eventaction");
		
		try {
			// Only enablePublish turns publishing on; every other value, including none, turns it
			// off.
			if ( "enablePublish".equals(status)) {
	        	node.setPublishToEventbus(true);
			}
			else
				node.setPublishToEventbus(false);
		} catch(DetailedException de) {
			// The error message names the attempted change as Enable or Disable.
			String Displaystatus=("enablePublish".equals(status))?"Enable":"Disable";
			throw DetailedServiceException.create(
					116,
					3134,
					new String[] {Displaystatus,notificationName} ,
					pipeline, de);
		}
				
	}
	
	/**
	 * Forces the named notification into the suspended state.
	 * @param pipeline 
	 *	notificationNodeName, String
	 *
	 */
	public static void forceNotificationSuspend(IData pipeline) 
		throws DetailedServiceException {
	
		String notificationName = (String) IDataExt.get(pipeline, "notificationNodeName");
		if (notificationName == null) {
			throw DetailedServiceException.create(
			 		116,
	 				3102,
	 				pipeline);
		}

		// The scheduler performs the state change by name; no node lookup or existence check is
		// done here.
		NotificationScheduler.forceSuspend(notificationName);
	
	}

	/**
	 * Forces the named notification into the disabled state.
	 * @param pipeline 
	 *	notificationNodeName, String
	 *
	 */
	public static void forceNotificationDisable(IData pipeline) 
		throws DetailedServiceException {

		String notificationName = (String) IDataExt.get(pipeline, "notificationNodeName");
		if (notificationName == null) {
			throw DetailedServiceException.create(
			 		116,
	 				3102,
	 				pipeline);
		}
		NotificationScheduler.forceDisable(notificationName);
	
	}
		
	/**
	 * Sets the schedule of the notification from the values in the pipeline.
	 * @param pipeline
	 *		notificationNodeName, String
	 */
	public static void setNotificationSchedule(IData pipeline) 
		throws DetailedServiceException {

		String notificationName = (String) IDataExt.get(pipeline, "notificationNodeName");
		if (notificationName == null) {			
			throw DetailedServiceException.create(
			 		116,
	 				3103,
	 				pipeline);
		}
		NotificationScheduler.setSchedule(notificationName, pipeline);
	
	}

	/**
 	* Set the settings for node in clustered server
 	*
 	* @param pipeline
 	*		notificationNodeName, String, Input,	the name of the Notification
 	*/
	public static void setNotificationClusterSettings(IData pipeline)
		throws DetailedServiceException {

		String notificationName = (String) IDataExt.get(pipeline, "notificationNodeName");
		if (notificationName==null) {
			throw DetailedServiceException.create(
			 		116,
	 				3103,
	 				pipeline);
		}

		try {
			// On a server that is not clustered the call does nothing and reports no error.
			if (ClusterConfig.isServerClustered()) {
				NotificationNode node = NotificationManager.getManager().getNotificationNode(notificationName);
				node.setClusterSettings(pipeline);
			}
		} catch (Throwable t) {
			throw DetailedServiceException.create(
		 		116,
 				3054,
 				new String[] {notificationName, t.toString()}, t);			
		}
	}

	/**
 	* Set the ART specific settings for node  related to JMS
 	*
 	* @param pipeline
 	*		notificationNodeName, String, Input,	the name of the Notification
 	*/
	public static void setNotificationJMSSettings(IData pipeline)
		throws DetailedServiceException {

		String notificationName = (String) IDataExt.get(pipeline, "notificationNodeName");
		if (notificationName==null) {
			throw DetailedServiceException.create(
			 		116,
	 				3103,
	 				pipeline);
		}

		try {
			NotificationNode node = NotificationManager.getManager().getNotificationNode(notificationName);
			node.setNotificationJMSSettings(pipeline);
		} catch (Throwable t) {
			throw DetailedServiceException.create(
		 		116,
 				3054,
 				new String[] {notificationName, t.toString()}, t);			
		}
	}

	/**
	 *	Suspend all active polling notifications for the adapter.
	 *	@param pipeline
	 *			adapterTypeName, String
	 */
	public static void suspendAllPollingNotifications(IData pipeline) 
		throws DetailedServiceException {

		String adapterTypeName = (String) IDataExt.get(pipeline, "adapterTypeName");
		if (adapterTypeName == null) {
			throw DetailedServiceException.create(
				116,
				3100,
				pipeline);
		}
		
		// Names are selected by scheduler status code 3, and each is suspended separately; a
		// failure is logged to ErrorManager under its name and counted, and a single error with
		// the count is raised after all have been tried.
		ArrayList names = NotificationScheduler.getAllNotificationNamesByStatus(
											 									adapterTypeName, 
											 									3);
		int errorCount=0;
		for (int i=0; i<names.size(); i++)
		{
			try {
			    NotificationScheduler.setSuspend((String)names.get(i), true);
			} catch (Throwable t) {
				errorCount++;
				ErrorManager.put(t,(String)names.get(i));
			}
		}
		
		if (errorCount>0)
			throw DetailedServiceException.create(
				116,
				3115,
				new String[] {Integer.toString(errorCount)});	
	}

	/**
	 * Start all suspended polling notifications for the adapter.
	 * @param pipeline
	 * 		adapterTypeName, String
	 */
	public static void resumeAllPollingNotifications(IData pipeline) 
		throws DetailedServiceException {
		
		String adapterTypeName = (String) IDataExt.get(pipeline, "adapterTypeName");
		if (adapterTypeName == null) {
			throw DetailedServiceException.create(
				116,
				3100,
				pipeline);
		}
		
		// Names with status codes 4 and 5 are combined and each is resumed; as with suspend,
		// failures are logged and counted, and they are reported once at the end.
		ArrayList names = NotificationScheduler.getAllNotificationNamesByStatus(
		 		                  adapterTypeName, 
		 		                  4);
		names.addAll(NotificationScheduler.getAllNotificationNamesByStatus(
										 		                    adapterTypeName, 
										 		                    5));
		
		int errorCount=0;
		for (int i=0; i<names.size(); i++)
		{
		    try {
		    	NotificationScheduler.setSuspend((String)names.get(i), false);
		    } catch(Throwable t) {
		    	errorCount++;
		    	ErrorManager.put(t,(String)names.get(i));
		    }			
		}
		
		if (errorCount>0) {
		    throw DetailedServiceException.create(
		    	116,
		    	3116, 
		    	new String[] {Integer.toString(errorCount)});	
		}
	}
	
	/**
	 * Retrieve list of listeners
	 * @param pipeline 
	 * 
	 * 	adapterTypeName, String 
	 *	listenerDataList, IData
	 */
	public static void retrieveListeners(IData pipeline)
		throws DetailedServiceException {
		
		String adapterTypeName = null;
        String fromDeveloper = null;
		
        adapterTypeName = (String)IDataExt.get (pipeline, "adapterTypeName");
        
        fromDeveloper = (String)IDataExt.get (pipeline, "displayName");
        
		if (adapterTypeName == null) {
			throw DetailedServiceException.create(
					115,
	 				3243,
	 				"adapterTypeName", pipeline);
		}
		
		try {

			// Without displayName, every listener of the adapter, optionally limited to
			// notificationClassName, is returned sorted by listenerNodeName, without paging.
			if(fromDeveloper == null) {

				String notificationTypeName =(String) IDataExt.get(pipeline, "notificationClassName");

				IData[] data = ListenerManager.queryAllListeners(adapterTypeName, notificationTypeName);
			
				// sort by name
				data = IDataUtil.sortIDataArrayByKey(
					data, "listenerNodeName", 0, null, false);
		
                if (data.length > 0) {
					IDataExt.set(pipeline, "listenerDataList", data);
                }
                
			} else {
				retrieveListenersBySearch(pipeline);
			}
                 
        
		} catch (Throwable th) {
				throw DetailedServiceException.create(
					115,
					3220,
					toString(adapterTypeName),
					pipeline, th);
		}	
	
	}


	  /**
	   * Returns one page of listeners, cached in the session under keys with the
	   * _Listener_searchKey suffix in the same way as the other searches, and also reports whether
	   * clustering is enabled.
	   */
	  private static void retrieveListenersBySearch(IData pipeline)
	            throws  DetailedServiceException, DetailedException{

	        String LISTENER_SEARCHKEY_SUFFIX = "_Listener_searchKey";

	        Session session = Service.getSession();
	        String adapterTypeName = null;
	        Page currentPage = null;
	        Paginator paginator = null;
	        IData[] data =null;
	        int pageNumber=1;
	        
	        String notificationTypeName = (String) IDataExt.get(pipeline, "notificationClassName");

	        adapterTypeName=(String) IDataExt.get(pipeline, "adapterTypeName");	        
	        String action=(String) IDataExt.get(pipeline, "action");
	        String sortCriteria=(String) IDataExt.get(pipeline, "sort");
	        String filterByListenerName=(String) IDataExt.get(pipeline, "searchListenerName");
	        
	        String searchListenerName = "*";
	        if(filterByListenerName != null && !filterByListenerName.equals("")){
	        	searchListenerName=filterByListenerName;
	        }
	        
	        String previousSearchName = (String) session.get(adapterTypeName + "_" + session.getSessionID()
	                + LISTENER_SEARCHKEY_SUFFIX);
	        String goToPageNumber=(String) IDataExt.get(pipeline, "pageNumber");


	        // drop the cached page when no search name is given or the search name has changed
	        if (filterByListenerName == null || !searchListenerName.equals(previousSearchName) ) {

	            session.remove(adapterTypeName + "_" + session.getSessionID() + LISTENER_SEARCHKEY_SUFFIX + "_" + previousSearchName);
	            session.remove(adapterTypeName + "_" + session.getSessionID() + LISTENER_SEARCHKEY_SUFFIX);

	        }

	        if (sortCriteria!=null || (action!=null && (action.equalsIgnoreCase("disableListener") || action.equalsIgnoreCase("suspendListener") ||  
						action.equalsIgnoreCase("editListener") || action.equalsIgnoreCase("enableListener"))) )
	        {
	      		currentPage = (Page) session.get(adapterTypeName + "_"
	                              + session.getSessionID() + LISTENER_SEARCHKEY_SUFFIX + "_"+ searchListenerName);	  
	      		if(currentPage != null)
	      		{
	      				  pageNumber= currentPage.getPageNum();	      		
	      		}

	      		session.remove(adapterTypeName + "_" + session.getSessionID() + LISTENER_SEARCHKEY_SUFFIX + "_"+ searchListenerName );

	        }
	        
	      	boolean reverse=false;    

	        if (adapterTypeName != null && !adapterTypeName.equals("")) {
	        	if ( session.containsKey(adapterTypeName + "_" + session.getSessionID() + LISTENER_SEARCHKEY_SUFFIX + "_"+ previousSearchName)){    
	        		currentPage = (Page) session.get(adapterTypeName + "_"
	                              + session.getSessionID() + LISTENER_SEARCHKEY_SUFFIX + "_"+ previousSearchName);	  
	        		if(currentPage !=null){	
	        			paginator = currentPage.getPaginator();	        			
		              String prev =(String) IDataExt.get(pipeline, "prev");
		              
		              if(action==null ||  (action!=null && !action.equalsIgnoreCase("editConnection") && !action.equalsIgnoreCase("lastAccessPage"))){
	            		  if (prev!=null && prev.equalsIgnoreCase("true")){
	            			  currentPage = paginator.getPrevPage(currentPage);
	            		  }
	            		  else if (prev!=null && prev.equalsIgnoreCase("false")){
	            			  currentPage = paginator.getNextPage(currentPage);
	            		  }
	            		  else if (goToPageNumber!=null && goToPageNumber.length() > 0 && Integer.parseInt(goToPageNumber) > 0){
	            			  currentPage = paginator.getPage(currentPage, Integer.parseInt(goToPageNumber));
	            		  }
	              	  }
	            	  session.setValue(adapterTypeName + "_" + session.getSessionID()+ LISTENER_SEARCHKEY_SUFFIX + "_" + previousSearchName,currentPage);
	        		}
	             }

	                else
	                {						
						data = ListenerManager.queryAllListeners(adapterTypeName, notificationTypeName);
						
						if (filterByListenerName!=null) {
							List<IData> filteredListeners = new ArrayList<IData>();//List of Filtered Listeners.
							
							for (IData data2 : data) {
								// listenerNodeName in each row holds an NSName, so its full name
								// is used to fetch the ListenerNode for the name filter.
								String nodeName = (String)((NSName)IDataExt.get(data2,"listenerNodeName")).getFullName();					
						   		ListenerNode node = ListenerManager.getManager().getListenerNode(nodeName);
						   		if(ConnectionDataNodeManager.getManager().filterByName(node,searchListenerName)){
									filteredListeners.add(data2);
								}
							}
							data = filteredListeners.toArray(new IData[filteredListeners.size()]);//Converting List to IData[]
						}
			          if (sortCriteria != null) {
			        	  	String desc = (String) IDataExt.get(pipeline, "DES");
			        	  	if (desc!=null && desc.equalsIgnoreCase("true")) {
			        	  		reverse=true;
			        	  	}

			        	  	// PN sorts by WmART, State by listenerEnabled, and anything else by
			        	  	// listenerNodeName.
			        	  	if (sortCriteria.equalsIgnoreCase("PN")) {
			        	  		data = IDataUtil.sortIDataArrayByKey(data, "WmART",0,null, reverse);

			        	  	} else if (sortCriteria.equalsIgnoreCase("State")) {
			        	  		data = IDataUtil.sortIDataArrayByKey(data, "listenerEnabled",0, null, reverse);
			        	  	}
			        	  	else {
			        	  		data = IDataUtil.sortIDataArrayByKey(data, "listenerNodeName",0, null, reverse);
			        	  	}
	                  } else {
	                	  	data = IDataUtil.sortIDataArrayByKey(data, "listenerNodeName",0, null, false);
	                  }


	        	  	paginator = new PaginatorImpl(data, AdapterRuntimeGlobals.getPageSize());
	        	  	currentPage = paginator.getFirstPage();
	                if ((action!=null && action.length() > 0) || sortCriteria!=null) {
		                // go to the right page
		                if (currentPage != null) {
		                	while (currentPage.getPageNum() != pageNumber) {
		      		          currentPage = paginator.getNextPage(currentPage);
		      		        }
		                }
	              	}

	              	session.setValue(adapterTypeName + "_" + session.getSessionID()+ LISTENER_SEARCHKEY_SUFFIX, searchListenerName);
	              	session.setValue(adapterTypeName + "_" + session.getSessionID()+ LISTENER_SEARCHKEY_SUFFIX + "_" + searchListenerName,currentPage );
	                }
	        }
	        
	        if (currentPage!=null) {
				IDataExt.set(pipeline, "pageLabel", currentPage.displayFormat());		   
				String arr[] = PaginatorUtil.getPages(currentPage.getTotalPage(),currentPage.getPageNum());        	   
		        IDataExt.set(pipeline, "totalNosOfPages", arr);
		        IDataExt.set(pipeline, "pageSize", new Integer(currentPage.getTotalPage()));
		        IDataExt.set(pipeline, "pStart", new Integer(currentPage.getPageNum()));
				IDataExt.set(pipeline, "listenerDataList", (IData[])currentPage.getContents());		
				
			}  else {
				IDataExt.set(pipeline, "pageSize",new Integer(1));
			    IDataExt.set(pipeline, "pStart",new Integer(1));
	            IDataExt.set(pipeline, "listenerDataList", data);
	            IDataExt.set(pipeline, "pageLabel", "No Records Found");
			}
	        
	    	// clusterEnabled is written whether or not a page was found.
	    	IDataExt.set(pipeline, "clusterEnabled", ClusterManager.getClusterEnabled());
	    }



	/**
	 * Retrieve listener resource data
	 * @param pipeline 
	 * 
	 * 	listenerNodeName, String, Input -- listener alias
	 *	packageName, String, Output
	 *	listenerData, IData[], Output
	 */
	public static void retrieveListenerData(IData pipeline)
		throws DetailedServiceException {
		
		NSName nodeNameNS  = null ;
		
		try {
			IDataExt pipeData  = new IDataExt(pipeline);
			String listenerName = (String) pipeData.get("listenerNodeName");


			// A missing or empty listener name is an error here, whereas getConnectionData returns
			// quietly when given no alias.
			if (listenerName==null || listenerName.length() == 0) {
				// this alias is not given. give up.
				throw DetailedServiceException.create(
					115,
					3240,
					 pipeline); 
			}

			nodeNameNS = NSName.create(listenerName);
			
			if (nodeNameNS == null || nodeNameNS.toString().equals("")) {
				return;
        	}

			// The cast comes before the null check; a missing node casts to null and is then
			// rejected with the listener name.
			NSNode ns=Namespace.current().getNode(nodeNameNS);
			ListenerNode listenerNode = (ListenerNode)ns;
			if (ns == null ) {
				throw DetailedServiceException.create(
					115,
					3214,
					listenerName, pipeline);
			}
				
				IData input = IDataFactory.create(); 
				IDataExt inputData = new IDataExt(input);

				inputData.set("listenerTypeName", listenerNode.getListenerClassName());			
				inputData.set("listenerNodeName", listenerName);
				
				// invoke wm.art.metadata:getListenerAdapterMetadata
				IData listenerProp = Service.doInvoke(NSName.create("wm.art.metadata:getListenerAdapterMetadata"), input);
				// The metadata document and then the stored listener properties are both copied
				// into the pipeline, besides the per-parameter rows built below.
				IDataUtil.copy(listenerProp, pipeline);
				pipeData.set("mcfDisplayName", IDataExt.get(listenerProp, "displayName"));
				pipeData.set("TemplateURL", IDataExt.get(listenerProp, "TemplateURL"));
				pipeData.set("packageName", listenerNode.getPackage().getName());
				pipeData.set("lastError", listenerNode.getListener().getLastErrorMessage());
				pipeData.set("retryLimit", listenerNode.getRetryMaxFailures());
				pipeData.set("retryBackoffTimeout", listenerNode.getSecondsBetweenRetries());
				pipeData.set("threadCount", listenerNode.getThreadCount());
				pipeData.set("threadConfiguration", listenerNode.getThreadConfiguration());
				
				IData listenerData = listenerNode.getListenerProperties();
				IDataUtil.copy(listenerData, pipeline);
				
				IData params[] = (IData[])IDataExt.get(listenerProp,"parameters");				
				IData listProp[] = new IData[params.length];
				
				// Each metadata parameter becomes a row as in getConnectionData, except that value
				// stays null when the listener has no stored properties.
				for (int i=0; i<params.length; i++) {
					IDataExt paramData = new IDataExt(params[i]);    
					
					listProp[i] = IDataFactory.create();
					IDataExt listPropData = new IDataExt(listProp[i]);

					paramData.copyTo(listPropData, new String[]{METADATA_PARAM_NAME, METADATA_PARAM_DISPLAYNAME, METADATA_PARAM_DESCRIPTION});
					
					//
					// set "parameterType"
					//
					String paramType = (String)paramData.get(METADATA_PARAM_DATATYPE);
					listPropData.set(METADATA_PARAM_DATATYPE, paramType);
					
					//
					// set "value"
					//
					Object val=null;
					if (listenerData != null){
						String paramName = (String)paramData.get(METADATA_PARAM_NAME);
						Object paramValue = IDataExt.get(listenerData, paramName);
						val = convertValueToDSPPipelineValues(paramValue, paramType);
					}
					listPropData.set("value", val);

					//
					// set "isPassword" and "isHidden"
					//
					// check whether this is a password parameter
					IData prop = (IData)paramData.get("properties");
					if ( prop != null ) {
						IDataCursor propCursor = prop.getCursor();
						if (propCursor.first("isPassword"))
							listPropData.set("isPassword", new Boolean(IDataUtil.getBoolean(propCursor)));
						
						if (propCursor.first("isHidden"))
							listPropData.set("isHidden", new Boolean(IDataUtil.getBoolean(propCursor)));
					}

					//
					// set "resourceDomain"
					//
					String rDomainStr = (String)paramData.get("resourceDomain");
					String[] rDomain =  (rDomainStr==null?null:parseResourceDomain(rDomainStr));
					if (rDomain != null) 
						listPropData.set("resourceDomain", rDomain);		
													
				}
				
				pipeData.set("listenerData", listProp);
		} catch (DetailedServiceException dse) {
			// Service errors raised inside the try, such as the unknown-node error, pass through;
			// other failures are wrapped with the alias and the message.
			throw dse;
		} catch (Throwable th) {
			throw DetailedServiceException.create(
				115,
				3241,
				new String[] {nodeNameNS.toString(), th.getMessage()},
				pipeline, th);
		}
	}
	
	/**
	 * Queries the listener properties and then retrieves the listener data for the returned node name.
	 * @param pipeline
	 * 
	 * 	nodeName, String -- node
	 */
	public static void queryListenerProperties(IData pipeline)
		throws DetailedServiceException {
	
		// After the query, the name is read from nodeName and republished as listenerNodeName, the
		// key that retrieveListenerData reads.
		ListenerManager.queryListenerProperties(pipeline);
		IDataExt pipeData  = new IDataExt(pipeline);
	
		String listenerName = (String) pipeData.get("nodeName");
		pipeData.set("listenerNodeName", listenerName);
	
		retrieveListenerData(pipeline);
	
	}
	
	/**
	 * Only non-null strings are copied, so an absent field never overwrites the target with null.
	 */
	private static void copyExistingStringField(IData from, IData to, String fieldName) {
		String val = (String)IDataExt.get(from, fieldName);
		if (val != null) {
			IDataExt.set(to, fieldName, val);
		}
	}	

	/**
	 * @param pipeline
	 * 
	 * 	adapterTypeName, String 
	 * 	listenerTypeName, String
	 */
	public static void getListenerProperties(IData pipeline)
		throws  DetailedServiceException, Exception {
		
		String adapterTypeName=null;
		String listenerClassName = null;
		try{
			adapterTypeName = (String) IDataExt.get(pipeline, "adapterTypeName");
			listenerClassName = (String) IDataExt.get(pipeline, "listenerTypeName");
			IData listenerParam = Service.doInvoke(NSName.create("wm.art.metadata:getListenerAdapterMetadata"), pipeline);
			
			if(listenerParam!= null){
				IData params[] = (IData[])IDataExt.get(listenerParam, "parameters");
				
				for(int i=0; i<params.length; i++){
					IData prop = (IData)IDataExt.get(params[i], "properties");
					if (prop != null) {
						// An empty properties document is replaced by null; otherwise isPassword
						// and isHidden are parsed from their string form into Booleans ("TRUE"
						// gives true, "yes" gives false) and the length bounds are copied onto the
						// parameter.
						if (IDataExt.isEmpty(prop)) {
							// remove the empty properties IData object
							IDataExt.set(params[i], "properties", null); 
						}
						else {
							Object ispwd = IDataExt.get(prop, "isPassword");
							if (ispwd != null) {	
								IDataExt.set(params[i], "isPassword", new Boolean(ispwd.toString()));
							}
							
							Object ishidden = IDataExt.get(prop, "isHidden");
							if (ishidden != null) {	
								IDataExt.set(params[i], "isHidden", new Boolean(ishidden.toString()));
							}

							copyExistingStringField(prop, params[i], "minStringLength");
							copyExistingStringField(prop, params[i], "maxStringLength");
						}
					}
					
					//
					// set "resourceDomain"
					//
					String rDomainStr = (String)IDataExt.get(params[i], "resourceDomain");
					String[] rDomain =  (rDomainStr==null?null:parseResourceDomain(rDomainStr));						
					if (rDomain != null) 
						IDataExt.set(params[i], "resourceDomain", rDomain);														
				
				}
				
				IDataExt.set(listenerParam, "listenerData",params);
	
				pipeline = listenerParam;
			}
		} catch(Throwable t) {
				throw DetailedServiceException.create(
					115,
					3242,
					new String[]{adapterTypeName, listenerClassName}, pipeline, t);
		}
		
	}

	public static void setListenerStatus(IData pipeline)
		throws DetailedServiceException {

		String listenerName = (String) IDataExt.get(pipeline, "listenerNodeName");
		if (listenerName == null) {
			throw DetailedServiceException.create(
					115,
					3244,
					"listenerNodeName", pipeline);
		}

		String status = (String) IDataExt.get(pipeline, "action");
		// click chooses whether the change applies across the whole cluster; Boolean.valueOf gives
		// false for a missing value or any value other than "true".
		boolean acrossWholeCluster=Boolean.valueOf((String) IDataExt.get(pipeline, "click"));
		
		try {
			ListenerNode ln = ListenerManager.getManager().getListenerNode(listenerName);
			// Recognized actions are enableListener, disableListener, forceListener,
			// suspendListener and resumeListener; any other value changes nothing.
			if (status.equals("enableListener")) {
				ln.enable(acrossWholeCluster);
			} else if (status.equals("disableListener")) {
				ln.disable(acrossWholeCluster);
			} else if (status.equals("forceListener")) {
				ln.forceDisable();
			} else if (status.equals("suspendListener")) {				
				ln.suspend(acrossWholeCluster);
			} else if (status.equals("resumeListener")) {				
				ln.resume(acrossWholeCluster);
			}
		} catch (DetailedException e) {

			throw DetailedServiceException.create(e);
					
				
		}
	}

	/**
	 * This method is called when the user chooses to save their changes on an existing listener.
	 */
	public static void updateListenerData(IData pipeline)
		throws DetailedServiceException {

		String listenerNodeName = (String) IDataExt.get(pipeline, "listenerNodeName");
		// The name is checked before any change is made, and then the submitted values are applied
		// through setListenerProperties.
		validateListenerName(listenerNodeName, pipeline);
		setListenerProperties(listenerNodeName, pipeline);
        
	}

	
	/**
	 * This method is invoked when the user chooses to save a new listener that does not yet exist
	 * in the namespace.
	 */
	public static void saveListener(IData pipeline)
		throws DetailedServiceException {
		String listenerNodeName = (String) IDataExt.get(pipeline, "listenerNodeName");
		validateListenerName(listenerNodeName, pipeline);

		String folder = (String) IDataExt.get(pipeline, "listenerFolderName");
		// The name is validated before the folder is added; folder f.g and name l1 give f.g:l1,
		// which is written back before the listener is created and then configured.
		listenerNodeName = folder + ":" + listenerNodeName;
		IDataExt.set(pipeline, "listenerNodeName", listenerNodeName);

		ListenerManager.createListener(pipeline);
		setListenerProperties(listenerNodeName, pipeline);
	}

	
	/**
	 * Returns the listener types of an adapter.
	 *
 	 * @param pipeline
 	 *		adapterTypeName, String, Input       * name of the  adapter 
 	 *		listenerTypes, IData[], Output       * String -> Listener class name String -> displayName String -> description
	 */
	public static void retrieveListenerTypes(IData pipeline)
		throws DetailedServiceException {

		Locale locale = getSessionLocale();  

		try {
			String adapterName = (String) IDataExt.get(pipeline, "adapterTypeName");
			if (adapterName == null || adapterName.equals(""))
                throw DetailedServiceException.create(
                                                      115,
                                                      3245,
                                                      "adapterTypeName",
                                                      pipeline);


        	AdapterType adapterType = AdapterTypeManager.getAdapterType(adapterName);
            if (adapterType == null) {
                throw DetailedServiceException.create(
                                                      117,
                                                      4006,
                                                      adapterName,
                                                      pipeline);
            }	
            // There is one row per listener class, with its display name and description in the
            // session locale; an empty class name gives a row that holds only adapterTypeName.
            String[] listenerClass = adapterType.getListenerTemplateClassNames();
			int numberOfFacs = listenerClass.length;
			IData listenerFactoryTypes[] = new IData[numberOfFacs];
			for (int i=0 ; i<listenerClass.length; i++){
				listenerFactoryTypes[i] = IDataFactory.create();
				IDataExt.set(listenerFactoryTypes[i], "adapterTypeName", adapterName);
				if ( listenerClass[i] != null && !listenerClass[i].equals("")) {
					IDataExt.set(listenerFactoryTypes[i], "listenerTypeName", listenerClass[i]);
					HashMap listInfo = adapterType.getListenerDisplayInfo(listenerClass[i], locale);
					IDataExt.set(listenerFactoryTypes[i], "listenerDisplay", listInfo.get("displayName"));
					IDataExt.set(listenerFactoryTypes[i], "listenerDescription", listInfo.get("description"));
				}
			}
			IDataExt.set(pipeline, "listenerTypes",listenerFactoryTypes);

		} 
        catch (DetailedServiceException dse) {
			throw dse;
		}
        catch (Throwable t)
		{
				throw DetailedServiceException.create(
					115,
					3246,
					t.getMessage(), pipeline, t);
		
		}
	}

	


	public static void deleteListener(IData pipeline)
		throws DetailedServiceException {

		IDataCursor c = pipeline.getCursor();
		String name = IDataUtil.getString(c, "listenerNodeName");
		c.destroy();

		// An empty name and an invalid name are reported as separate errors; the whole pipeline is
		// then passed to ListenerManager.deleteAdapterListener.
		if (name==null || name.length()<=0) {
			throw DetailedServiceException.create(
				115,
				3247, 
				"listenerNodeName", pipeline);
		}
	
		if (NSName.validateName(name)!=null) {
			throw DetailedServiceException.create(
				115,
				3248, 
				 name, pipeline);
		}
	
		try {
			ListenerManager.deleteAdapterListener(pipeline);
		} catch (Throwable t) {
			throw DetailedServiceException.create(
			 	115,
	 			3249,
	 			 name, pipeline, t);				
		}
	}

	/**
	 * Suspend all enabled listeners of the adapter.
	 * @param pipeline
	 * 		adapterTypeName, String
	 */
	public static void suspendAllListeners(IData pipeline) 
		throws DetailedServiceException {
		
		String adapterTypeName = (String) IDataExt.get(pipeline, "adapterTypeName");
		if (adapterTypeName == null) {
			throw DetailedServiceException.create(
				116,
				3100,
				pipeline);
		}

		// Walks every registered listener name and suspends, with the cluster flag false, those of
		// this adapter that are enabled and not yet suspended; failures are logged and counted per
		// listener.
		String names[] = ListenerManager.getListenerNames();
		int errorCount=0;
		for (int i=0; i<names.length; i++) {
		 try {
		 	ListenerNode node = ListenerManager.getManager().getListenerNode(names[i]); 
		 	if (adapterTypeName.equals(node.getAdapterTypeName())) {
			 	if(node.getEnabledStatus()) {
					 if(!node.getSuspendStatus()) {
					     node.suspend(false);
					 }
			 	}
		 	}
		 } catch(Throwable t) {
		    errorCount++;
            ErrorManager.put(t,names[i]);
		 }
	   }	
	   if (errorCount>0)
	    	throw DetailedServiceException.create(
		    115,
		    3265, 
		    new String[] {Integer.toString(errorCount)});
	
	}

	 /**
	 * Start all suspended listeners for the adapter.  
	 * @param pipeline
	 * 		adapterTypeName, String
	 */
	public static void resumeAllListeners(IData pipeline) 
		throws DetailedServiceException {
		
		String adapterTypeName = (String) IDataExt.get(pipeline, "adapterTypeName");
		if (adapterTypeName == null) {
			throw DetailedServiceException.create(
				116,
				3100,
				pipeline);
		}

		// Resumes this adapter's suspended listeners with the cluster flag false, counting and
		// logging failures per listener in the same way.
		String names[] = ListenerManager.getListenerNames();
		int errorCount=0;
		for (int i=0; i<names.length; i++) {
			try {
			 	ListenerNode node = ListenerManager.getManager().getListenerNode(names[i]); 
			 	if (adapterTypeName.equals(node.getAdapterTypeName()) ) {
				 	if(node.getSuspendStatus()) {
				        node.resume(false);
				 	}
			 	}
			 } catch(Throwable t) {
			    errorCount++;
		        ErrorManager.put(t,names[i]);
			 }
		}	

		if (errorCount>0)
			throw DetailedServiceException.create(
				115,
				3266, 
				new String[] {Integer.toString(errorCount)});
	}
	
	/**
	 * Returns false for the five reserved package names, so getWritablePackages leaves them out.
	 */
	protected static boolean isPackageValid(String name ){
		if (name.equals("WmRoot")||name.equals("WmPublic")||name.equals("WmART") || name.equals("WmIntegrationRuntime")|| name.equals("WmADK")) {
			return false;
	   	}
	  	return true;
	
	 }

	 /**
	 * Returns the enabled packages that are not system packages
	 * @param pipeline 
	 *	availablePackages, IData[], Output
	 *
 	 */

	public static void getWritablePackages(IData pipeline) 
		throws DetailedServiceException, Exception {
		try {
			
			Values res = new Values();	
			IDataCursor c = null;
			
			// invoke wm.server.packages:packageList
			res = Service.doInvoke(NSName.create("wm.server.packages:packageList"), res);
			Values[] pkgs =  (Values[])ValuesEmulator.get(res, "packages");
			if (pkgs != null && pkgs.length > 0) {			
				
				ArrayList l = new ArrayList(pkgs.length);
				for (int i=0 ; i<pkgs.length ; i++) {
				
					// An error while reading one package skips only that package.
					try {
						c = pkgs[i].getCursor();
	
						String packageName = IDataUtil.getString(c, "name");		
						Object enabledObject = IDataUtil.get(c,"enabled");
						Boolean enabled = null;
						if (enabledObject instanceof String) {
							enabled = Boolean.valueOf((String)enabledObject);
						}
						else {
							enabled = (Boolean)enabledObject;
						}
						if (enabled && isPackageValid(packageName)) {
							l.add(pkgs[i]);
						}
					}
					catch(Exception e){}
					finally {
						if (c != null){
							c.destroy();
							c=null;
						}
					}
				}
				// availablePackages is written only when at least one enabled, non-reserved
				// package exists.
				if (l.size() > 0) {
					Values[] availablePackages = new Values[l.size()];
                	l.toArray(availablePackages);	
					ValuesEmulator.put(pipeline,"availablePackages",availablePackages);
				}
			}
		} catch (Throwable t) {
			throw DetailedServiceException.create(
				 	114,
				 	4,
				 	pipeline, t);
		}
	}
	
	/**
	 * Splits on StringTokenizer's default whitespace delimiters; "a b  c" gives {"a", "b", "c"},
	 * and a blank string gives an empty array.
	 */
	protected static String[] parseResourceDomain(String domain)
	{
		if (domain == null)
			return null;
		
		StringTokenizer st = new StringTokenizer(domain);
		String[] rDomain =  new String[st.countTokens()];
		for (int tok=0; tok < rDomain.length; tok++) {
			rDomain[tok]=st.nextToken();
		}
		return rDomain;
	}
    

	/**
	 * The reference is read as /pkg/path: the first character is dropped, the text up to the next
	 * slash names the package, and the rest is a path under that package's pub folder. For
	 * example, /Pkg1/doc/copy.txt resolves to userDir/packages/Pkg1/pub/doc/copy.txt. A reference
	 * with no second slash, or with an empty package segment, returns null.
	 */
	protected static  String getCopyright(String file, String adapterType, String enc) 
		throws DetailedServiceException
	{
		String output=null;

		try {
			if (file!= null && file.length() > 0) {
					String fileTmp = file.substring(1,file.length());
					int index=fileTmp.indexOf("/");
					if (index > 0) {
						
						String pkg = fileTmp.substring(0,index);
						String fileName = fileTmp.substring(index+1,fileTmp.length());
						String filePath = Config.getUserDir()+Config.getFileSeparator()+
												"packages"+Config.getFileSeparator()+
												pkg+Config.getFileSeparator()+
												"pub"+Config.getFileSeparator()+
												fileName;
						output=readFile(filePath,enc);
					} 
			}
		} catch (Throwable t) {
			ErrorManager.put(
				DetailedServiceException.create(	
					114,
					21,
					toString(adapterType),
					t));
		}
		return output;
	}

	/**
	 * Reads the whole file into memory, then decodes it with the given encoding, falling back to
	 * UTF-8 and then ISO8859_1 when decoding throws an IOException; a null encoding is skipped.
	 */
	public static String readFile(String filename, String encoding)
		throws IOException
	{
		String [] encodings = {encoding, "UTF-8", "ISO8859_1"};
		StringBuffer sb = new StringBuffer();
		File file = new File(filename);
		InputStream is = new FileInputStream(file);
		byte[] b = new byte[is.available()];
		is.read(b);
		is.close();	

		ByteArrayInputStream bais = new ByteArrayInputStream(b);
		IOException failure = null;
		for (int i=0; i<encodings.length; i++) {
			try {
				if (encodings[i]==null) continue;
				InputStreamReader isr = new InputStreamReader(bais, encodings[i]);
				while (isr.ready()) {
					int ch=isr.read();
					if (ch==-1) break;
					sb.append((char)ch);
				}
				isr.close();
				bais.close();

				return sb.toString();	


			} catch (IOException ioe) {
				failure=ioe;
			}
		}

		// failure holds the last decoding error; this line is reached only when no encoding
		// attempt returned.
		throw failure;
	}

    /**
     * Applies pipeline edits to an existing listener. It fills in missing adapter and listener
     * type names from the node, rebuilds the properties unless the listener is suspended, restores
     * masked passwords, switches the connection when requiresConnection is yes, and then sets the
     * retry, thread and property values.
     */
    public static void setListenerProperties (String listenerNodeName, IData pipeline) 
		throws DetailedServiceException {
		
		try {
			ListenerNode ln = ListenerManager.getManager().getListenerNode(listenerNodeName);
			IData origListenerProp = ln.getListenerProperties();
			if (!IDataExt.hasKey(pipeline, "adapterTypeName")) {
				IDataExt.set(pipeline, "adapterTypeName", ln.getAdapterTypeName());
			}
			if (!IDataExt.hasKey(pipeline, "listenerTypeName")) {
				IDataExt.set(pipeline, "listenerTypeName", ln.getListenerClassName());
			}	
			
			String connDataNodeName = null;        
			String required = (String) IDataExt.get(pipeline,"requiresConnection");
			if (required != null && required.equals("yes")) {
				connDataNodeName = (String) IDataExt.get(pipeline, "connDataNodeName");
			}
			
			IData listenerProperties = null;
			// A suspended listener keeps its stored properties, and submitted property values are
			// ignored in that state.
			if (ln.getSuspendStatus()) {
				listenerProperties = origListenerProp;
				
			} else {		
				ListenerProperties lp = new ListenerProperties(pipeline);
				listenerProperties = lp.getProperties();
				String fields[] = lp.getPasswordFields();			
	
				for(int i=0; fields!=null && i<fields.length; i++) {
					String pwChg  = "false";
			
					String pwList = (String) IDataExt.get(pipeline, "passwordChange");
					if (pwList!=null && !pwList.equals("false") && pwList.indexOf(fields[i]) != -1) {
						pwChg = "true";
					}
					
					String val = (String)IDataExt.get(listenerProperties, fields[i]);
					// ****** with no matching passwordChange entry keeps the stored password,
					// following the same rule as updateConnectionData.
					if ( pwChg.equals("false") && val.equals("******") ) {
						String origVal = (String)IDataExt.get(origListenerProp, fields[i]);
						IDataExt.set(listenerProperties, fields[i], origVal);
					}
				}
			}

			if (connDataNodeName != null) {
				
				String oldConnName = ln.getConnectionDataNodeName();
				/*
				 * Only change enablement status if the conn changes
				 * 
				 */
				if (!connDataNodeName.equals(oldConnName)) {                
					// When the connection changes while the listener is suspended, the listener is
					// disabled before the new connection name is set.
					if (ln.getSuspendStatus()) {
						ln.disable(false);
					}
				}                
				IDataExt.set(listenerProperties, "connDataNodeName", connDataNodeName);
				ln.setConnectionNodeName(connDataNodeName);
			}
            
			//
			// set retry limit and backoff timeout
			//
			Object rl = IDataExt.get(pipeline, "retryLimit");
			// retryLimit and retryBackoffTimeout are required: a missing value throws
			// NullPointerException and a non-numeric one NumberFormatException, and both are
			// wrapped below.
			ln.setRetryMaxFailures(new Integer(rl.toString()));
			
			Object rbt = IDataExt.get(pipeline, "retryBackoffTimeout");
			ln.setSecondsBetweenRetries(new Integer(rbt.toString()));
			
			//
			// set thread count
			//
			Object threadCount = IDataExt.get(pipeline, "threadCount");
			// A missing or blank threadCount leaves the current thread count unchanged.
			if (threadCount != null && !threadCount.toString().trim().equals(""))
				ln.setThreadCount(new Integer(threadCount.toString()));
				
			//
			// set thread configuration
			//
			Object threadConfiguration = IDataExt.get(pipeline, "threadConfiguration");
			if (threadConfiguration != null)
				ln.setThreadConfiguration(threadConfiguration.toString());

			ln.setListenerProperties(listenerProperties);
					
		} catch (Throwable t) {
			throw DetailedServiceException.create(
			 		115,
			 		3250,
			 		listenerNodeName, pipeline, t);
		}
	}
	
	public static void validateListenerName(String listenerNodeName, IData pipeline) 
		throws DetailedServiceException {
		// A null name, or any name that NSName.validateName reports on, is rejected with the name
		// in the message.
		if (listenerNodeName ==null || NSName.validateName(listenerNodeName) != null ) {
			throw DetailedServiceException.create(
				115,
				3251,					 
				listenerNodeName, pipeline);
		}
	}
	
	
	public static void queryNotificationOrder(IData pipeline) 
		throws DetailedServiceException {
		
		WmNotificationListener listener = lookupListener(pipeline);
		
				
		
		// The registered notifications are listed in their current order under the keys 0, 1, 2
		// and so on, by position.
		IData notifNames = IDataFactory.create();
		IDataExt.set(pipeline, "notificationNames", notifNames);
		
		List notifications = listener.getRegisteredNotifications();
		Iterator it = notifications.iterator();
		int i=0;
		while(it.hasNext()) {
			Object obj = it.next();
			WmNotification notification = (WmNotification) obj;
			String notifName = notification.nodeName();
			IDataExt.append(notifNames, Integer.toString(i), notifName);
			i++;
		}
	}

	public static void queryNotificationCount(IData pipeline) 
		throws DetailedServiceException {
		
		WmNotificationListener listener = lookupListener(pipeline);
				
		
		List notifications = listener.getRegisteredNotifications();
		IDataExt.set(pipeline, "notificationCount", new Integer(notifications.size()));
	}

	public static void setNotificationOrder(IData pipeline) 
		throws DetailedServiceException {
		
		WmNotificationListener listener = lookupListener(pipeline);
				
		
		String notifNames = (String)IDataExt.get(pipeline, "notificationNames");
		if (notifNames != null) {	
			// notificationNames is one string split on the separator |||||; for example, "a|||||b"
			// orders a before b, and each name is resolved against the listener's registered
			// notifications.
			String notNames[] = StringExt.split(notifNames, "|||||");

			List knownNotifications = listener.getRegisteredNotifications();
			
			List newOrder = new Vector();
			for (int i=0; i<notNames.length; i++) {
				WmNotification notification = lookupNotification(knownNotifications,notNames[i]);
				newOrder.add(notification);
			}
	
			listener.setRegisteredNotifications(newOrder);
		}
	}
	
	/**
	 * Returns the live listener of the named node; a missing name, an unknown node and a lookup
	 * error all end in the same service error, which carries the lookup exception when there was
	 * one.
	 */
	public static WmNotificationListener lookupListener(IData pipeline) 
		throws DetailedServiceException {		
		
		String listenerName = (String) IDataExt.get(pipeline, "listenerNodeName");

		DetailedException exception = null;
		if (listenerName!=null) {
		
			try {
				ListenerNode ln = ListenerManager.getManager().getListenerNode(listenerName);
				if (ln != null) {
					return ln.getListener();
				}
			} catch(DetailedException de) {
				exception = de;
			}


		}	
		throw DetailedServiceException.create(
			115,
			3214, 
			listenerName,
			pipeline,
			exception);

	}
	
	/**
	 * A linear search by nodeName with an exact, case-sensitive match; it returns null when
	 * nothing matches.
	 */
	public static WmNotification lookupNotification(List notifications, String notificationName) {
		Iterator it = notifications.iterator();
		int i = 0;
		while(it.hasNext()) {
			Object obj = it.next();
			WmNotification notification = (WmNotification) obj;
			String notifName = notification.nodeName();
			if (notifName.equals(notificationName))
				return notification;
			i++;
		}		
		return null;
	}

	/**
	 *	Invokes a notification manually
	 */

	public static final void executeNotification(IData pipeline) 
		throws  DetailedServiceException {
		
		String nodeName = null;
		IDataCursor inputCursor=null;
				
		try{
			inputCursor=pipeline.getCursor();
			nodeName    = (String)IDataUtil.get(inputCursor,"nodeName");			
			NotificationNode node = NotificationManager.getManager().getNotificationNode(nodeName);
			// The notification's data is run once when present; when there is none, only a debug
			// entry is logged.
			NotificationData notificationData = node.getNotification().returnNotificationData();
			if(notificationData != null) {
				notificationData.run();
			} else {
				JournalLogger.logDebugPlus(3, 3527, 116, nodeName);
			}
		} catch (DetailedException t) { 
			// Failures are logged to ErrorManager under the node name instead of being thrown, so
			// the caller gets no error back.
			DetailedException de = new DetailedException( 116,
														  3533,
														  new String [] {nodeName},
											  "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",
														  t);
			ErrorManager.put(de,nodeName);
		} catch (Exception e) {
			DetailedException de = new DetailedException( 116,
					3001,
					new String [] {nodeName, e.getMessage()},
											  "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",
					e);
			ErrorManager.put(de,nodeName);
		} 
		finally
		{
			inputCursor.destroy();	
		}
	}
	
	/**
	 * The placeholder <???> keeps error messages readable when an input is missing.
	 */
	protected static String toString(String str) {
		return (str == null ? "<???>" : str);
	}

	
	public static SchedulerData getTaskData(String taskID) {

		SchedulerData data = null;
	    ScheduledTask task = getScheduledTask(taskID);
		    
	    // only when the task exists
	    if (task != null) {
	    	String oid = task.getUUID();
	    	// The cast applies before the division, so the interval is divided by 1000 with
	    	// integer truncation; 90500 becomes 90.
	    	int interval = (int)task.getInterval() / 1000;
	    	int execState = task.getState();
	    	data = new SchedulerData(oid, taskID, execState, interval);
	    }
	    
	    return data;
	}
	
	public static boolean getTaskEnabled(String id) {
		ScheduledTask task = getScheduledTask(id);
	    if (task == null)
	    	return false;
	    
	    // Only task states 0 and 1 count as enabled, and a missing task counts as not enabled.
	    return (task.getState() == 0) || (task.getState() == 1);
	}

	public static ScheduledTask getScheduledTask(String id) {

		try {
			
			// The task id is the scheduler prefix followed by the given id. A SQLException whose
			// message contains "Invalid task ID" is treated as no such task and yields null; any
			// other SQLException is rethrown unchecked.
			ScheduledTask task = ScheduleManager.getTask (NotificationScheduler.SCHEDULER_TASK_ID_PREFIX + id);
			return task;
			
		} catch (SQLException e) {
			
			if (e.getMessage() != null && e.getMessage().contains("Invalid task ID"))
				return null;
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns the task's UUID, or null when no task exists for the id.
	 */
	public static String getScheduledTaskID(String id) {
		ScheduledTask task = getScheduledTask(id);
		if (task == null) {
			return null;
		} else {
			return task.getUUID();
		}
	}
}
