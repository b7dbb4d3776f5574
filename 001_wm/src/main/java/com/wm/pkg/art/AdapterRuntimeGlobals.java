package com.wm.pkg.art;

import com.wm.adk.i18n.AdapterResourceBundleManager;
import com.wm.adk.i18n.AdapterResourceBundleManagerFactory;
import com.wm.app.b2b.server.ACLManager;
import com.wm.app.b2b.server.jca.transactions.ISARTTransactionBridge;
import com.wm.data.IData;
import com.wm.pkg.art.error.DetailedException;
import com.wm.pkg.art.error.DetailedServiceException;
import com.wm.pkg.art.error.ErrorManager;
import com.wm.pkg.art.error.MultiReasonException;
import com.wm.pkg.art.j2eecaBridge.ConnectionManagerPropertiesBridge;
import com.wm.pkg.art.j2eecaBridge.TransactionManagerPropertiesBridge;
import com.wm.pkg.art.j2eecaBridge.WmConnectionManagerPropertiesBridge;
import com.wm.pkg.art.j2eecaBridge.WmTransactionManagerPropertiesBridge;
import com.wm.pkg.art.ns.ResourceResolverImpl;
import com.wm.pkg.art.util.PackagesMonitor;
import com.wm.util.Config;
import com.wm.util.JournalLogger;

import javax.transaction.TransactionManager;

public class AdapterRuntimeGlobals {

	// commonly used names
	public static final String PACKAGE_NAME = "WmART";
	public static final String TRUE = "true";
	public static final String FALSE = "false";

	public static final String DISPLAYNAME = "displayName";
	public static final String DESCRIPTION = "description";
	public static final String VENDOR_NAME = "vendorName";
	public static final String ADAPTER_VERSION = "adapterVersion";
	public static final String ADAPTER_UPDATES = "installedUpdates";
	public static final String JCA_SPEC_VERSION = "jcaSpecVersion";
	public static final String HAS_ERROR = "hasError";
	public static final String LOGGING_LEVEL = "loggingLevel";
	public static final String PACKAGES = "packages";
	public static final String NAME = "name";
	public static final String ENABLED = "enabled";
	public static final String AVAIL_PACKAGES = "availablePackages";
	public static final String LOCALE = "locale";
	public static final String CLASS_NAME = "className";
	public static final String ADAPTER_TYPE_DISPLAY_NAME = "adapterTypeDisplayName";
	public static final String PASSWORDCHANGE = "passwordChange";
	public static final String DEFAULTPASSWORDDISPLAY = "******";
	public static final String DSPNAME = "dspName";
	public static final String HELPSYS = "helpsys";
	public static final String LISTRESOURCES = ".LISTRESOURCES";
	public static final String LISTCONNECTIONTYPES = ".LISTCONNECTIONTYPES";
	public static final String LISTPOLLINGNOTIFICATIONS = ".LISTPOLLINGNOTIFICATIONS";
	public static final String LISTPOLLINGNOTIFICATIONDETAILS = ".LISTPOLLINGNOTIFICATIONDETAILS";
	public static final String LISTLISTENERS = ".LISTLISTENERS";
	public static final String LISTADVANCEDLISTENERS = ".LISTADVANCEDLISTENERS";
	public static final String LISTLISTENERDETAILS = ".LISTLISTENERDETAILS";
	public static final String LISTLISTENERNOTIFICATIONS = ".LISTLISTENERNOTIFICATIONS";
	public static final String ABOUT = ".ABOUT";
	public static final String PKG_NAME = "packageName";
	public static final String ADAPTER_TYPE_NAME = "adapterTypeName";
	public static final String IS_POOLABLE_CONNECTION = "isPoolable";
	public static final String CONN_FACTORY_TYPE = "connectionFactoryType";
	public static final String CONNECTION_ALIAS = "connectionAlias";
	public static final String RESOURCE_FOLDER_NAME = "resourceFolderName";
	public static final String RESOURCE_NAME = "resourceName";
	public static final String CONNECTION_PROPERTIES = "connectionProperties";
	public static final String CONN_MGR_PROPERTIES = "connectionManagerProperties";
	public static final String TRANS_MGR_PROPERTIES = "transactionManagerProperties";
	public static final String CONNECTION_PROPERTIES_VALUES = "connectionPropertiesValues";
	public static final String CONN_MGR_PROPERTIES_VALUES = "connectionManagerPropertiesValues";
	public static final String GET_METADATA = "getMetadata";
	public static final String GET_CONN_PROP_VALUES = "getConnectionPropertiesValue";
	public static final String GET_CONN_MGR_PROP_VALUES = "getConnectionManagerPropertiesValue";
	public static final String GET_CONN_STATE = "getConnectionState";
	public static final String PUB = "pub";
	public static final String COPYRIGHTFILESEP = "/";
	public static final String IS_CONNECTION_NAME = "isConnectionName";
	public static final String IS_FULL_PIPELINE = "isFullPipeline";
	public static final String IS_SIGNATURE_WRAPPED = "isSignatureWrapped";
	public static final String OVERRIDE_CONN_NAME = "$connectionName";

	// Parameters to connected adapter admin methods
	public static final String ADAPTER_TYPE = "adapterType";
	public static final String ADAPTER_NAME = "adapterName";
	public static final String MCF_NAME = "mgdConnFactoryName";
	public static final String MCF_CLASS_NAME = "mcfClassName";
	public static final String ALIAS_NAME = "aliasName";
	public static final String SERVICE_DATA_LIST = "serviceDataList";
	public static final String SERVICE_NODE_NAME = "serviceNodeName";
	public static final String CONNECTION_DATA_LIST = "connectionDataList";
	public static final String MCF_DISPLAY = "mgdConnFactoryDisplay";
	public static final String MCF_DISPLAY_NAME = "mcfDisplayName";
	public static final String MCF_DESCRIPTION = "mgdConnFactoryDesc";
	public static final String MCF_TYPES = "mgdConnTypes";
	public static final String CONNECTION_STATE = "connectionState";
	public static final String CONNECTION_DATA_NODE = "connDataNode";
	public static final String CONNECTION_DATA_NODES = "connDataNodes";
	public static final String NODE_NAME = "nodeName";
	public static final String NODE_TYPE = "nodeType"; // metadata node type can be a connection or configurable template
	public static final String CONNECTION_TYPE_DISPLAY_NAME = "connectionTypeDisplayName";
	public static final String CONNECTION_TYPE_DESCRIPTION = "connectionTypeDescription";
	public static final String RETRY_CONNECTION = "retryConnection";

	// Property holding the page size for paginated metadata lists
	public final static String WATT_PAGE_SIZE = "watt.art.page.size";
	// Filter by connection name / notification name
	public static final String FILTERBY_CONNECTION_NAME = "searchConnectionName";
	public static final String FILTERBY_NOTIFICATION_NAME = "searchNotificationName";
	// Filter By Listener name
	public static final String FILTERBY_LISTENER_NAME = "searchListenerName";
	// Filter By Listener notification name
	public static final String FILTERBY_LISTENER_NOTIFICATION_NAME = "searchListenerNotificationName";

	// Default Filter Criteria for Pagination and Sorting
	public static final String DEFAULT_FITER_CRITERIA = "*";
	// start index of page
	public static final String PAGE_START_INDEX = "pStart";
	public static final String PAGE_NUMBER = "pageNumber";
	// Total records in page, page size
	public static final String TOTAL_PAGE_SIZE = "pageSize";
	public static final String PAGE_LABEL = "pageLabel";
	public static final String TOTAL_PAGES_IN_PAGINATION = "totalNosOfPages";
	// input - to filter the list based on a connection type(s)
	public static final String FILTERBY_CONNECTION_TYPES = "connectionTypes";
	// no records to show
	public static final String NO_RECORD_FOUND = "No Records Found";
	// input for perform an action on a list of selected connection
	public static final String CONNECTION_ACTION = "action";
	// input for sorting the connection name columns (a-z or z-a)
	public static final String CONNECTION_SORT_CRITERIA = "sort";
	public static final String CONNECTION_SORT_KEY = "sortKey";
	public static final String CONNECTION_SORT_ORDER = "reverse";
	// encode separator if there are multiple selected connections
	public static final String CONNECTION_KEY_DELIMITER = "_";

	// Actions on a list of configured connection
	public static final String DELETE_CONNECTION = "deleteConnection";
	public static final String EDIT_CONNECTION = "editConnection";
	public static final String SAVE_CONNECTION = "saveConnection";

	public static final String PREVIOUS_CONNECTION_LIST = "prev";

	// Sort by multiple key
	public static final String SORT_BY_CONNECTION_ALIAS = "CA";
	public static final String SORT_BY_PACKAGE_NAME = "PN";
	public static final String SORT_BY_CONNECTION_TYPE = "CT";
	public static final String SORT_BY_CONNECTION_ENABLED = "EN";
	public static final String SORT_BY_RUN_AS_USER = "RunAsUser";
	public static final String SORT_BY_NOTIFICAION_STATE = "State";
	// Sorting Order DES=Descending, If it is not descending
	// order is Ascending
	public static final String SORT_BY_DESCENDING_ORDER = "DES";
	public static final String SORT_BY_NOTIFICATION_ALIAS = "NN";
	// always include connection
	public static final String LIST_ALL_CONNECTION = "listAllConnection";
	// get last access page from Pagination
	public static final String LAST_ACCESS_PAGE = "lastAccessPage";

	// listeners related
	public static final String LISTENER_NODE_NAME = "listenerNodeName";
	public static final String LISTENER_NODE = "listenerNode";
	public static final String LISTENER_TEMPLATE = "listenerTypeName";
	public static final String LISTENER_TEMPLATE_LIST = "listenerTemplateList";
	public static final String REQUIRES_CONNECTION = "requiresConnection";
	public static final String LISTENER_CLASS_NAME = "listenerClassName";
	public static final String NOTIFICATION_TEMPLATE = "notificationTemplate";
	public static final String ENABLE_LISTENER = "enableListener";
	public static final String DISABLE_LISTENER = "disableListener";
	public static final String DELETE_LISTENER = "deleteListener";
	public static final String SUSPEND_LISTENER = "suspendListener";
	public static final String EDIT_LISTENER = "editListener";

	// listener notification related
	public static final String ENABLE_NOTIFICATION = "enableNotification";
	public static final String DISABLE_NOTIFICATION = "disableNotification";
	public static final String SUSPEND_NOTIFICATION = "suspendNotification";
	public static final String RESUME_NOTIFICATION = "resumeNotification";
	public static final String EDIT_NOTIFICATION = "edit";
	public static final String IS_ASYNCHRONOUS = "isAsynchronous";

	public static final String IS_RUNNING = "isRunning";
	public static final String IS_INITIALIZED = "isInitialized";
	public static final String IS_ENABLED = "isEnabled";
	public static final String LISTENER_DATA_LIST = "listenerDataList";
	public static final String NOTIFICATION_NODE_NAME = "notificationNodeName";
	public static final String NOTIFICATION_PUBLISH_EVENT = "notificationEvent";
	public static final String NOTIFICATION_CLASS_NAME = "notificationClassName";
	public static final String PROPERTY_NAME = "propertyName";
	public static final String SUB_TYPE = "subType";
	// This is the value of publishing the message
	public static final String PROPERTY_VALUE_PUBLISH = "publish";
	public static final String PROPERTY_VALUE_JMS = "send";
	public static final String PROPERTY_VALUE_SERVICE = "service";
	public static final String PROPERTY_VALUE_PUBLISH_AND_WAIT = "publishAndWait";
	public static final String REQUEST_DOCUMENT_NAME = "requestDocumentName";
	public static final String PUBLISHABLE_DOCUMENT_NAME = "publishableDocumentName";
	public static final String PROPERTY_VALUE = "propertyValue";
	public static final String CONNECTION_ALIAS_NAME = "ConnectionAliasName";
	public static final String DESTINATION_NAME = "DestinationName";
	public static final String DESTINATION_TYPE = "DestinationType";
	public static final String IS_JMS_CONFIG = "isJMSConfigured";
	// JMS priority
	public static final String PRIORITY = "priority";
	// JMS TTL
	public static final String TIMETOLIVE = "timeToLive";
	// JMS data
	public static final String DATATOJMS = "data";
	// JMS unique id
	public static final String UUID = "uuid";
	// Synchronous Notification execution mode
	// depending on this the execution of the notification will be through a
	// executorService or executorManager
	// This mode says synchronous with waitTime
	public static final int SYNC_NOTIFICATION_EXECUTION_MODE = 1;
	// This parameter says how long to wait for a sync notification
	public static final String SYNC_NOTIFICATION_WAIT_TIME = "waitTime";
	public static final String SYNC_NOTIFICATION_LOCAL = "local";

	public static final String NOTIFICATION_ENABLED = "notificationEnabled";
	public static final String LISTENER_NOTIFICATION_SERVICE_USER = "serviceUser";
	public static final String SYNCHRONOUS_LISTENER_NOTIFICATION_TYPE = "synchronousNotification";
	public static final String NOTIFICATION_OVERLAP = "notificationOverlap";
	public static final String NOTIFICATION_INTERVAL = "notificationInterval";
	public static final String NOTIFICATION_IMMEDIATE = "notificationImmediate";
	public static final String NOTIFICATION_DATA_LIST = "notificationDataList";
	public static final String NOTIFICATION_DATA = "notificationData";
	public static final String FOLDER_NAME = "folderName";
	public static final String LISTENER_NAME = "listenerName";
	public static final String LISTENER_PROPERTIES = "listenerProperties";
	public static final String LISTENER_DATA = "listenerData";
	public static final String LISTENER_TYPES = "listenerTypes";
	public static final String LISTENER_TYPE_NAME = "listenerTypeName";
	public static final String LISTENER_FACTORY_DESCRIPTION = "listenerDescription";
	public static final String LISTENER_FACTORY_DISPLAY = "listenerDisplay";
	public static final String NOTIFICATION_LISTENER_PROPERTIES = "notificationListenerProperties";
	public static final String NOTIFICATION_TEMPLATE_LIST = "notificationTemplateList";
	public static final String LISTENER_ENABLED = "listenerEnabled";

	// advanced cluster awareness related and common across poll and pub-sub
	// listeners.
	// this flag determines whether a listener can run in a cluster or not.
	public static final String IS_CLUSER_AWARE = "isClusterAware";
	// This is the list of supported run modes
	public static final String SUPPORTED_MODES = "supportedModes";
	// in supportedModes, the key of a mode entry
	public static final String MODE_NAME = "modeName";
	public static final String DISABLE_MODE_NAME = "disable";
	public static final String DISTRIBUTE_MODE_NAME = "distribute";
	public static final String STANDBY_MODE_NAME = "standby";
	// This is the prefix name to localized resource bundle, passed in the SUPPORTED_MODES
	public static final String CLUSTER_MODE_BUNDLE_PREFIX = "Cluster.mode.";
	// Default cluster mode configuration
	public static final String CLUSTER_SETTINGS_KEY = "clusterSettings";
	public static final String COORDINATION_MODE_KEY = "coordinationMode";
	// Timeout control
	public static final String EXECUTE_TIMEOUT_KEY = "executeTimeout";
	public static final String SETUP_TIMEOUT_KEY = "setupTimeout";

	// NOTIFICATION STATISTICS
	public static final String NOTIFICATION_SVC_CREATE = "serviceCreationDate";
	// a notification count variable goes here (grand total)
	public static final String NOTIFICATION_COUNT = "notificationCount";
	public static final String NOTIFICATION_COMPLETION_COUNT = "completionCount";
	// total time for notifications
	public static final String NOTIFICATION_TOTAL_TIME = "totalNotificationTime";
	// average time for notifications
	public static final String NOTIFICATION_AVG_TIME = "averageNotificationTime";

	public static final String NOTIFICATION_MOST_RECENT = "mostRecentNotification";
	public static final String NOTIFICATION_FAILURE_COUNT = "failureCount";
	public static final String NOTIFICATION_RECENT_ERROR = "mostRecentError";
	public static final String NOTIFICATION_CONSECUTIVE_FAILURES = "consecutiveFailures";
	public static final String NOTIFICATION_CONSECUTIVE_COMPLETIONS = "consecutiveCompletions";
	// poll notification statistics
	public static final String LISTENER_CREATION_TIME = "listenerCreationTime";
	public static final String NOTIFICATION_EXECUTION_COUNT = "executionCount";
	public static final String NOTIFICATION_EXECUTION_TIME = "executionTime";

	// Service Templates
	public static final String SERVICE_TEMPLATE = "serviceTemplate";

	// service templates
	public static final String TEMPLATE_URL = "TemplateURL";

	// Resource domain values.
	public static final String RESOURCE_DOMAIN_NAME = "resourceDomainName";
	public static final String RESOURCE_DOMAIN = "resourceDomain";
	public static final String VALUES = "values";
	public static final String VALUE = "value";
	public static final String TEST_VALUE = "testValue";
	public static final String RESOURCE_DOMAIN_VALUES = "resourceDomainValues";

	// Resource domain confirmation.
	public static final String ABLE_TO_CONFIRM = "ableToConfirm";
	public static final String IS_VALID = "isValid";

	// Statement service.
	public static final String STATEMENT = "statement";

	// Template meta data.
	public static final String TEMPLATE_LIST = "templateList";
	public static final String TEMPLATE_METADATA_LIST = "templateMetadataList";
	public static final String PARAMETERS = "parameters";
	public static final String PARAMETER_TYPE = "parameterType";
	public static final String PROPERTIES = "properties";
	public static final String IS_PASSWORD = "isPassword";
	public static final String IS_HIDDEN = "isHidden";
	public static final String MIN_STRING_LENGTH = "minStringLength";
	public static final String MAX_STRING_LENGTH = "maxStringLength";

	// Property File storing all the properties related to ART
	public static final String IRT_NODE_PROPERTIES = "IRTNODE_PROPERTIES";

	// ART Release Notes URL
	public static final String RELEASENOTEURL = "RELEASENOTEURL";
	// ART ThirdPartyCopyright File URL
	public static final String THIRDPARTYCOPYRIGHTURL = "THIRDPARTYCOPYRIGHTURL";

	// data for logging
	public static final String INDEX = "index";
	public static final String CAUSE = "cause";
	public static final String DTLOCALE_RD = "ART.dtlRD";

	// strings for building error anchors
	public static final String PROD_ART = "ART";
	public static final String PROD_ADAPTER = "ADA";

	public static final String ERROR_RESOURCE_BUNDLE = "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle";
	public static final String UI_RESOURCE_BUNDLE = "com.wm.pkg.art.i18n.resources.AdapterRuntimeUiResourceBundle";
	public static final String ART_MBEAN_RESOURCE_BUNDLE = "omi.wm.art.resources.ARTMbeanBundle";

	public static int getPageSize() throws DetailedException {
		// Getting the property from the server configuration for paging
		int PAGE_SIZE = 10;
		String pageSize = null;
		try {
		    pageSize = Config.getProperty(WATT_PAGE_SIZE);
		    if (pageSize != null) {
		        // Converting string in integer
		        PAGE_SIZE = new Integer(Integer.parseInt(pageSize.trim())).intValue();
		    }
		} catch (NumberFormatException nfe) {
		    // Record the error for an invalid number; the default page size is kept.
		    Throwable t = new DetailedException(114, 1019, new String[] {
		            pageSize }, ERROR_RESOURCE_BUNDLE, null, nfe);
		    ErrorManager.put(t);
		}
		return PAGE_SIZE;
	}

	/**
	 * Convenient handles for the resource bundle managers used in error logging
	 * and debugging.
	 */
	public static AdapterResourceBundleManager RESOURCE_MANAGER = null;
	public static AdapterResourceBundleManager DEBUG_RESOURCE_MANAGER = null;
	public static AdapterResourceBundleManager UI_RESOURCE_MANAGER = null;

	/**
	 * Special error code constant used to denote that a 'real' error code is
	 * unknown.
	 */
	public static final int ERRORCODE_UNKNOWN = 0;

	/**
	 * Special facility code constant used to denote that a 'real' facility code
	 * is unknown.
	 */
	public static final int FACILITY_UNKNOWN = 0;

	/**
	 * Default level used by the Logger if the facility set doesn't wind up
	 * specifying a level for some particular message.
	 */
	public static final int DEFAULT_LOGLEVEL = 5;

	/**
	 * Default text used in error facility logging if not given an explicit
	 * value.
	 */
	public static final String UNKNOWN_FIELD = "<???>";

	// Configuration key for the default transaction timeout, in seconds
	static final String TRANSACTION_MANAGER_TIMEOUT_PROPERTY_KEY = "watt.art.tmgr.timeout";

	/**
	 * Get the resource bundle name for the given log level.
	 * <p>
	 * 
	 * @param logLevel
	 *            The logging (severity) level of interest.
	 * <p>
	 * @return The resource bundle class name.
	 */
	public static String getLogResourceBundleName(int logLevel) {
		return ERROR_RESOURCE_BUNDLE;
	}

	/**
	 * Get the resource bundle manager for the given log level.
	 * <p>
	 * 
	 * @param logLevel
	 *            The logging (severity) level of interest.
	 * <p>
	 * @return The corresponding resource bundle manager.
	 */
	public static AdapterResourceBundleManager getLogResourceBundleManager(int logLevel) {
		return RESOURCE_MANAGER;
	}

	/*********************************************
	 * Read only bundle manager lookup
	 ********************************************/
	public static String bundleLock = "";

	public static AdapterResourceBundleManager getResourceManager() {
		if (RESOURCE_MANAGER == null) {
			synchronized (bundleLock) {
				if (RESOURCE_MANAGER == null) {
					try {
						RESOURCE_MANAGER = AdapterResourceBundleManagerFactory
								.getManager(ERROR_RESOURCE_BUNDLE);
					} catch (Throwable t) { /* ignore */
					}
				}
			}
		}
		return RESOURCE_MANAGER;
	}

	public static void initializeGlobals(IData pipeline)
			throws DetailedServiceException {
		MultiReasonException multiReasonException = null;
		PackagesMonitor.initialize();

		// resource bundles and the connection manager bridge
		try {
			RESOURCE_MANAGER = AdapterResourceBundleManagerFactory
					.getManager(ERROR_RESOURCE_BUNDLE);
			UI_RESOURCE_MANAGER = AdapterResourceBundleManagerFactory
					.getManager(UI_RESOURCE_BUNDLE);

			initConnectionManagerPropertiesBridge();

			JournalLogger.logDebugPlus(1, 1001, 114);
		} catch (Throwable t) {
			if (multiReasonException == null) {
				multiReasonException = new MultiReasonException(
						"Error during Integration Runtime startup.");
			}
			multiReasonException.addReason(t);
		}

		if (multiReasonException == null) {
			multiReasonException = new MultiReasonException(114, 5,
					null, ERROR_RESOURCE_BUNDLE);
		}

		try {
			initializeTransactionManager();
		} catch (Throwable t) {
			multiReasonException.addReason(t);
		}
		
		
		//Registering of URI Resolver
		ResourceResolverImpl.registerMe();
		
		String privateACLName = "WmPrivate";
		
		ACLManager.setBrowseAclGroup("wm.art.admin", privateACLName);
		ACLManager.setBrowseAclGroup("wm.art.error", privateACLName);
		ACLManager.setBrowseAclGroup("wm.art.metadata", privateACLName);
		ACLManager.setBrowseAclGroup("wm.art.notification", privateACLName);
		ACLManager.setBrowseAclGroup("wm.art.ns", privateACLName);
		ACLManager.setBrowseAclGroup("wm.art.adapter", privateACLName);
		ACLManager.setBrowseAclGroup("omi.wm.art", privateACLName);
		
		//register the URI Resolver again
		ResourceResolverImpl.registerMe();

		if ((multiReasonException != null) && multiReasonException.hasReason()) {

			throw DetailedServiceException.create(
					multiReasonException.getMessage(), pipeline,
					multiReasonException);
		}
	}
	
	private static Integer DEFAULT_TRANSACTION_TIMEOUT_SEC = null;

	private static TransactionManager transactionManager = null;

	/**
	 * Retrieve the transaction manager for the local runtime.
	 * <p>
	 * 
	 * @return The <code>javax.transaction.TransactionManager</code>
	 *         reference, or null if it has not been initialized.
	 * 
	 */
	public static TransactionManager getTransactionManager() {
		return transactionManager;
	}

	/**
	 * Retrieve the default transaction timeout to be used by the local
	 * transaction manager.
	 * <p>
	 * This method may return null, meaning that the transaction manager's
	 * default should be used.
	 * <p>
	 * 
	 * @return The default transaction timeout, in SECONDS.
	 */
	public static Integer getDefaultTransactionTimeoutSeconds() {
		return DEFAULT_TRANSACTION_TIMEOUT_SEC;
	}

	static void initializeTransactionManager() throws DetailedException {
		if (transactionManager != null) {
			throw new DetailedException(114, 6, null,
					ERROR_RESOURCE_BUNDLE, null, null);
		}
		initTransactionManagerPropertiesBridge();	
		try{
		String theValue = null;
		
			theValue = Config
					.getProperty(null, TRANSACTION_MANAGER_TIMEOUT_PROPERTY_KEY);
			if (theValue != null) {
				DEFAULT_TRANSACTION_TIMEOUT_SEC = new Integer(Integer
						.parseInt(theValue.trim()));
			}
		} catch (Throwable th) {
			ErrorManager.put(th);
		}
		transactionManager = getTransactionManagerPropertiesBridge().createTransactionManager(DEFAULT_TRANSACTION_TIMEOUT_SEC);
			
		//Set ART Transaction Manager to the SARTTransactionBridge
		ISARTTransactionBridge.getInstance().setARTTransactionManager(transactionManager);
	}

	/**
	 * Bridge for the ConnectionManager configuration properties.
	 */
	static ConnectionManagerPropertiesBridge connectionManagerPropertiesBridge = null;
	public static void initConnectionManagerPropertiesBridge() {
		connectionManagerPropertiesBridge = new WmConnectionManagerPropertiesBridge();
	}
	public static ConnectionManagerPropertiesBridge getConnectionManagerPropertiesBridge() {
		return connectionManagerPropertiesBridge;
	}

	/**
	 * Bridge for the TransactionManager configuration properties; also creates
	 * the transaction manager.
	 */
	static TransactionManagerPropertiesBridge transactionManagerPropertiesBridge = null;
	public static void initTransactionManagerPropertiesBridge() {
		transactionManagerPropertiesBridge = new WmTransactionManagerPropertiesBridge();
	}
	public static TransactionManagerPropertiesBridge getTransactionManagerPropertiesBridge() {
		return transactionManagerPropertiesBridge;
	}
}
