package com.wm.pkg.art.ns;

import com.wm.adk.metadata.PipelineRecordProperties;
import com.wm.adk.notification.WmListenerNotification;
import com.wm.adk.notification.WmNotification;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSReference;
import com.wm.lang.ns.NSType;
import com.wm.pkg.art.AdapterRuntimeGlobals;
import com.wm.pkg.art.data.IDataExt;
import com.wm.pkg.art.deployment.AdapterType;
import com.wm.pkg.art.deployment.AdapterTypeManager;
import com.wm.pkg.art.error.DetailedException;
import com.wm.pkg.art.error.ErrorManager;
import com.wm.pkg.art.util.ClassHelper;

/**
 * The namespace node of an adapter notification: a polling notification (bound to a connection,
 * run on a schedule, publishes a document) or a listener notification (bound to a listener;
 * asynchronous ones publish a document, synchronous ones pass a request document to a service and
 * get a reply document back).
 * <p>
 * The node's settings live in one IData (the node properties, stored in the node's description);
 * the notification template object (a WmNotification) is created from them on first use.
 */
public class NotificationNode extends ARTNSNode
{
	/** the node type */
	public static final String NOTIFICATION_NODE_TYPE_NAME		= "AdapterRuntimeNotification";
	public static final NSType NOTIFICATION_NODE_TYPE			= NSType.create(NOTIFICATION_NODE_TYPE_NAME);

	/** node property keys written by NotificationFactory */
	public static final String NOTIFICATION_CLASS_NAME_KEY		= "notificationClassName";
	public static final String ADAPTER_TYPE_NAME_KEY			= "adapterTypeName";
	public static final String CONN_DATA_NODE_NAME_KEY			= "connDataNodeName";
	public static final String LISTENER_NODE_NAME_KEY			= "listenerNodeName";
	public static final String PUBLISHABLE_DOCUMENT_NAME_KEY	= "publishableDocumentName";
	public static final String REQUEST_DOCUMENT_NAME_KEY		= "requestDocumentName";
	public static final String REPLY_DOCUMENT_NAME_KEY			= "replyDocumentName";
	public static final String SERVICE_NAME_KEY					= "serviceName";
	public static final String ENABLED_STATUS_KEY				= "enabledStatus";
	public static final String ASYNC_KEY						= "asyncCommunication";
	public static final String UUID_KEY							= "uuid";
	public static final String PROPERTIES_KEY					= "notificationProperties";

	/** node property keys of the node's own settings */
	public static final String POLLING_KEY						= "pollingNotification";
	public static final String SUSPEND_STATUS_KEY				= "suspendStatus";
	public static final String EXTENDED_STATUS_KEY				= "extendedStatus";
	public static final String LOCAL_PUBLICATION_KEY			= "localPublication";
	public static final String SYNC_EVENT_MODE_KEY				= "mode";
	public static final String SYNC_LOCAL_PUBLISH_KEY			= "local";
	public static final String SYNC_WAIT_TIME_KEY				= "waitTime";
	public static final String USER_NAME_KEY					= "userName";
	public static final String JMS_CONFIGURED_KEY				= "isJMSConfigured";
	public static final String JMS_CONNECTION_ALIAS_KEY			= "ConnectionAliasName";
	public static final String JMS_DESTINATION_NAME_KEY			= "DestinationName";
	public static final String JMS_DESTINATION_TYPE_KEY			= "DestinationType";
	public static final String PUBLISH_TO_EVENTBUS_KEY			= "publishToEventbus";
	public static final String SUB_TYPE_KEY						= "subType";
	public static final String VERSION_KEY						= "notificationNodeVersion";

	/** subType values */
	public static final String SUB_TYPE_POLLING					= "pollingNotification";
	public static final String SUB_TYPE_ASYNC_LISTENER			= "asyncListenerNotification";
	public static final String SUB_TYPE_SYNC_LISTENER			= "syncListenerNotification";

	protected static final int VERSION_VALUE = 1;

	/**
	 * The IData containing the node's properties.
	 */
	protected IData data = null;

	/**
	 * The notification template object, created on first use.
	 */
	protected WmNotification _notification = null;

	/**
	 * The execution statistics of the notification.
	 */
	private NotificationNodeStatistics _statistics = new NotificationNodeStatistics();

	public NotificationNode(Namespace context, NSPackage pkg, NSName name) {
		super(context, pkg, name);
		data = IDataFactory.create();
	}

	/**
	 * @see com.wm.pkg.art.ns.ARTNSNode#getIRTNodeType()
	 */
	public NSType getIRTNodeType()
	{
		return NOTIFICATION_NODE_TYPE;
	}

	/**
	 * @see com.wm.pkg.art.ns.ARTNSNode#setNodePropertiesFromIData(com.wm.data.IData)
	 */
	protected synchronized void setNodePropertiesFromIData(IData idata)
	{
		data = (idata == null) ? IDataFactory.create() : idata;
		_notification = null;
	}

	/**
	 * @see com.wm.pkg.art.ns.ARTNSNode#nodePropertiesToIData()
	 */
	protected synchronized IData nodePropertiesToIData()
	{
		if (IDataExt.get(data, VERSION_KEY) == null) {
			IDataExt.set(data, VERSION_KEY, Integer.valueOf(VERSION_VALUE));
		}
		return data;
	}

	/**
	 * @return the IData holding the node's properties
	 */
	public synchronized IData getData()
	{
		return data;
	}

	/**
	 * The node depends on its connection node (polling) or its listener node (listener notification).
	 */
	public NSReference[] getDependencies()
	{
		String connection = getConnectionDataNodeName();
		if (connection != null) {
			return new NSReference[] { new NSReference(NSName.create(connection), "Connection Node") };
		}
		String listener = getListenerNodeName();
		if (listener != null) {
			return new NSReference[] { new NSReference(NSName.create(listener), "Listener Node") };
		}
		return super.getDependencies();
	}

	public boolean register()
	{
		try {
			NotificationManager.getManager().register(this);
		} catch (DetailedException ex) {
			ErrorManager.put(ex, getNSName().getFullName());
		}
		return true;
	}

	public boolean unregister()
	{
		try {
			NotificationManager.getManager().unregister(this);
		} catch (DetailedException ex) {
			ErrorManager.put(ex, getNSName().getFullName());
		}

		NotificationManager.getManager().uncacheNode(this);

		return true;
	}

	//------------------------------------------------------------ identity

	public synchronized String getNotificationClassName()
	{
		return getString(NOTIFICATION_CLASS_NAME_KEY);
	}

	public synchronized String getAdapterTypeName()
	{
		return getString(ADAPTER_TYPE_NAME_KEY);
	}

	public synchronized String getUUID()
	{
		return getString(UUID_KEY);
	}

	/**
	 * @return the version of the node's property layout
	 */
	public synchronized String getVersion()
	{
		Object version = IDataExt.get(data, VERSION_KEY);
		return String.valueOf(version == null ? VERSION_VALUE : version);
	}

	public synchronized String getSubType()
	{
		return getString(SUB_TYPE_KEY);
	}

	/**
	 * Sets the subType property from the kind of the notification: pollingNotification,
	 * asyncListenerNotification or syncListenerNotification.
	 */
	public synchronized void setSubTypeValue()
	{
		String subType;
		if (isPollingNotification()) {
			subType = SUB_TYPE_POLLING;
		} else if (isAsynchronous()) {
			subType = SUB_TYPE_ASYNC_LISTENER;
		} else {
			subType = SUB_TYPE_SYNC_LISTENER;
		}
		IDataExt.set(data, SUB_TYPE_KEY, subType);
	}

	public synchronized IData getNotificationProperties()
	{
		return (IData) IDataExt.get(data, PROPERTIES_KEY);
	}

	/**
	 * Sets and saves the notification properties (the template's bean properties).
	 */
	public synchronized void setNotificationProperties(IData notificationProperties) throws DetailedException
	{
		IDataExt.set(data, PROPERTIES_KEY, notificationProperties);
		ARTNSNodeUtil.saveNode(this);
	}

	//------------------------------------------------------------ kind

	/**
	 * @return true for a polling notification, false for a listener notification
	 */
	public synchronized boolean isPollingNotification()
	{
		Object polling = IDataExt.get(data, POLLING_KEY);
		if (polling == null) {
			return getConnectionDataNodeName() != null;
		}
		return toBoolean(polling);
	}

	public synchronized void setPollingNotification(boolean polling)
	{
		IDataExt.set(data, POLLING_KEY, Boolean.valueOf(polling));
	}

	/**
	 * @return true for a notification that publishes a document, false for a request/reply one
	 */
	public synchronized boolean isAsynchronous()
	{
		return getBoolean(ASYNC_KEY, true);
	}

	public synchronized void setIsAsynchronous(boolean async)
	{
		IDataExt.set(data, ASYNC_KEY, Boolean.valueOf(async));
	}

	//------------------------------------------------------------ wiring

	public synchronized String getConnectionDataNodeName()
	{
		return getString(CONN_DATA_NODE_NAME_KEY);
	}

	/**
	 * Binds the (polling) notification to another connection, after checking the connection may
	 * be used by it, and saves the node.
	 */
	public synchronized void setConnectionDataNodeName(String connectionDataNodeName) throws DetailedException
	{
		ConnectionDataNodeManager.getConnectionDataNode(connectionDataNodeName).getConnectionResource()
			.validForPollingNotification(getNSName().getFullName(), getAdapterTypeName());
		IDataExt.set(data, CONN_DATA_NODE_NAME_KEY, connectionDataNodeName);
		ARTNSNodeUtil.saveNode(this);
	}

	public synchronized String getListenerNodeName()
	{
		return getString(LISTENER_NODE_NAME_KEY);
	}

	/**
	 * Binds the (listener) notification to another listener and saves the node: the notification
	 * leaves the notification order of its former listener for that of the new one.
	 */
	public synchronized void setListenerNodeName(String listenerNodeName) throws DetailedException
	{
		String former = getListenerNodeName();
		if (former != null && !former.equals(listenerNodeName) && getNotification() instanceof WmListenerNotification) {
			WmListenerNotification notification = (WmListenerNotification) getNotification();
			ListenerManager.getManager().getListenerNode(listenerNodeName).registerNotification(notification);
			ListenerNode formerNode = ListenerManager.getManager().getListener(former);
			if (formerNode != null) formerNode.unregisterNotification(notification);
		}
		IDataExt.set(data, LISTENER_NODE_NAME_KEY, listenerNodeName);
		ARTNSNodeUtil.saveNode(this);
	}

	//------------------------------------------------------------ documents

	public synchronized String getPublishableDocumentName()
	{
		return getString(PUBLISHABLE_DOCUMENT_NAME_KEY);
	}

	public synchronized String getReqDocumentName()
	{
		return getString(REQUEST_DOCUMENT_NAME_KEY);
	}

	public synchronized String getReplyDocumentName()
	{
		return getString(REPLY_DOCUMENT_NAME_KEY);
	}

	/**
	 * @return the full name of the publishable document (in the notification's folder), or null
	 */
	public String getFullPublishableDocumentName()
	{
		return fullDocumentName(getPublishableDocumentName());
	}

	/**
	 * @return the full name of the request document (in the notification's folder), or null
	 */
	public String getFullReqDocumentName()
	{
		return fullDocumentName(getReqDocumentName());
	}

	/**
	 * @return the full name of the reply document (in the notification's folder), or null
	 */
	public String getFullReplyDocumentName()
	{
		return fullDocumentName(getReplyDocumentName());
	}

	/**
	 * @return true if the published documents go to this server only
	 */
	public synchronized boolean getLocalPublication()
	{
		return getBoolean(LOCAL_PUBLICATION_KEY, false);
	}

	public synchronized void setLocalPublication(boolean local)
	{
		IDataExt.set(data, LOCAL_PUBLICATION_KEY, Boolean.valueOf(local));
	}

	/**
	 * Lets the notification template set the properties of its documents. The records are wrapped
	 * as the pipeline records of the template: an asynchronous notification's only document (passed
	 * as the request) is its output; a synchronous one takes the request as input and the reply as output.
	 * 
	 * @param wrappedReply the wrapped reply document, or null
	 * @param wrappedRequest the wrapped request (or publishable) document, or null
	 * @param nodeProperties the notification properties to configure the template with, or null
	 */
	public void adjustDocumentProperties(NSRecord wrappedReply, NSRecord wrappedRequest, IData nodeProperties)
		throws DetailedException
	{
		try {
			WmNotification template = newTemplate(nodeProperties);

			PipelineRecordProperties input = null;
			PipelineRecordProperties output = null;
			if (isAsynchronous()) {
				if (wrappedRequest != null)
					output = PipelineRecordProperties.create(wrappedRequest);
			} else {
				if (wrappedRequest != null)
					input = PipelineRecordProperties.create(wrappedRequest);
				if (wrappedReply != null)
					output = PipelineRecordProperties.create(wrappedReply);
			}
			template.configureIOProperties(input, output);
		} catch (DetailedException de) {
			throw de;
		} catch (Throwable t) {
			throw new DetailedException(114, 243, new String[] { "adjustDocumentProperties" }, AdapterRuntimeGlobals.ERROR_RESOURCE_BUNDLE, t);
		}
	}

	//------------------------------------------------------------ synchronous settings

	public synchronized String getServiceName()
	{
		return getString(SERVICE_NAME_KEY);
	}

	public synchronized void setServiceName(String serviceName)
	{
		IDataExt.set(data, SERVICE_NAME_KEY, serviceName);
	}

	/**
	 * @return 0 to invoke the reply service, 1 to publish the request and wait for the reply
	 */
	public synchronized int getSyncEventModeValue()
	{
		return getInt(SYNC_EVENT_MODE_KEY, 0);
	}

	public synchronized void setSyncEventModeValue(int mode)
	{
		IDataExt.set(data, SYNC_EVENT_MODE_KEY, Integer.valueOf(mode));
	}

	public synchronized boolean getSyncLocalPublish()
	{
		return getBoolean(SYNC_LOCAL_PUBLISH_KEY, false);
	}

	public synchronized void setSyncLocalPublish(boolean local)
	{
		IDataExt.set(data, SYNC_LOCAL_PUBLISH_KEY, Boolean.valueOf(local));
	}

	/**
	 * @return the time to wait for a reply in milliseconds, -1 for no limit
	 */
	public synchronized int getSyncWaitTime()
	{
		return getInt(SYNC_WAIT_TIME_KEY, -1);
	}

	public synchronized void setSyncWaitTime(int waitTime)
	{
		IDataExt.set(data, SYNC_WAIT_TIME_KEY, Integer.valueOf(waitTime));
	}

	/**
	 * @return the user the reply service runs as, or null
	 */
	public synchronized String getUserName()
	{
		return getString(USER_NAME_KEY);
	}

	public synchronized void setUserName(String userName)
	{
		IDataExt.set(data, USER_NAME_KEY, userName);
	}

	//------------------------------------------------------------ JMS

	public synchronized boolean isJMSConfigured()
	{
		return getBoolean(JMS_CONFIGURED_KEY, false);
	}

	public synchronized void setJMSConfiguration(boolean configured)
	{
		IDataExt.set(data, JMS_CONFIGURED_KEY, Boolean.valueOf(configured));
	}

	public synchronized String getJMSConnectionAliasName()
	{
		return getString(JMS_CONNECTION_ALIAS_KEY);
	}

	public synchronized void setJMSConnectionAliasName(String name)
	{
		IDataExt.set(data, JMS_CONNECTION_ALIAS_KEY, name);
	}

	public synchronized String getJMSDestinationName()
	{
		return getString(JMS_DESTINATION_NAME_KEY);
	}

	public synchronized void setJMSDestinationName(String name)
	{
		IDataExt.set(data, JMS_DESTINATION_NAME_KEY, name);
	}

	/**
	 * @return the JMS destination type (a number) as a string
	 */
	public synchronized String getJMSDestinationType()
	{
		return getString(JMS_DESTINATION_TYPE_KEY);
	}

	public synchronized void setJMSDestinationType(String type)
	{
		IDataExt.set(data, JMS_DESTINATION_TYPE_KEY, type);
	}

	/**
	 * Takes the JMS settings (isJMSConfigured, ConnectionAliasName, DestinationName,
	 * DestinationType) present in the pipeline and saves the node.
	 */
	public synchronized void setNotificationJMSSettings(IData pipeline) throws DetailedException
	{
		Object configured = IDataExt.get(pipeline, JMS_CONFIGURED_KEY);
		if (configured != null) {
			setJMSConfiguration(toBoolean(configured));
		}
		Object alias = IDataExt.get(pipeline, JMS_CONNECTION_ALIAS_KEY);
		if (alias != null) {
			setJMSConnectionAliasName(alias.toString());
		}
		Object destination = IDataExt.get(pipeline, JMS_DESTINATION_NAME_KEY);
		if (destination != null) {
			setJMSDestinationName(destination.toString());
		}
		Object type = IDataExt.get(pipeline, JMS_DESTINATION_TYPE_KEY);
		if (type != null) {
			setJMSDestinationType(type.toString());
		}
		ARTNSNodeUtil.saveNode(this);
	}

	//------------------------------------------------------------ status

	public synchronized boolean getEnabledStatus()
	{
		return getBoolean(ENABLED_STATUS_KEY, false);
	}

	public synchronized void setEnabledStatus(boolean enabled) throws DetailedException
	{
		IDataExt.set(data, ENABLED_STATUS_KEY, Boolean.valueOf(enabled));
		ARTNSNodeUtil.saveNode(this);
	}

	public synchronized boolean getSuspendStatus()
	{
		return getBoolean(SUSPEND_STATUS_KEY, false);
	}

	public synchronized void setSuspendStatus(boolean suspended) throws DetailedException
	{
		IDataExt.set(data, SUSPEND_STATUS_KEY, Boolean.valueOf(suspended));
		ARTNSNodeUtil.saveNode(this);
	}

	/**
	 * @return the schedule of a polling notification (notificationInterval, notificationImmediate,
	 * notificationOverlap), or null
	 */
	public synchronized IData getExtendedStatus()
	{
		return (IData) IDataExt.get(data, EXTENDED_STATUS_KEY);
	}

	public synchronized void setExtendedStatus(IData extendedStatus) throws DetailedException
	{
		IDataExt.set(data, EXTENDED_STATUS_KEY, extendedStatus);
		ARTNSNodeUtil.saveNode(this);
	}

	public synchronized boolean isPublishToEventbus()
	{
		return getBoolean(PUBLISH_TO_EVENTBUS_KEY, false);
	}

	public synchronized void setPublishToEventbus(boolean publish) throws DetailedException
	{
		IDataExt.set(data, PUBLISH_TO_EVENTBUS_KEY, Boolean.valueOf(publish));
		ARTNSNodeUtil.saveNode(this);
	}

	//------------------------------------------------------------ cluster

	/**
	 * @return the cluster settings (coordinationMode, executeTimeout, setupTimeout) set on the node, or null
	 */
	public synchronized IData getClusterSettings()
	{
		return (IData) IDataExt.get(data, AdapterRuntimeGlobals.CLUSTER_SETTINGS_KEY);
	}

	/**
	 * Takes the cluster settings present in the given document (coordinationMode, executeTimeout,
	 * setupTimeout) over the current ones and saves the node.
	 */
	public synchronized void setClusterSettings(IData settings) throws DetailedException
	{
		IData current = getClusterSettings();
		IData updated = IDataFactory.create();
		String[] keys = { AdapterRuntimeGlobals.COORDINATION_MODE_KEY, AdapterRuntimeGlobals.EXECUTE_TIMEOUT_KEY, AdapterRuntimeGlobals.SETUP_TIMEOUT_KEY };
		for (int i = 0; i < keys.length; i++) {
			Object value = IDataExt.get(settings, keys[i]);
			if (value == null) {
				value = IDataExt.get(current, keys[i]);
			}
			if (value != null) {
				IDataExt.set(updated, keys[i], value.toString());
			}
		}
		IDataExt.set(data, AdapterRuntimeGlobals.CLUSTER_SETTINGS_KEY, updated);
		ARTNSNodeUtil.saveNode(this);
	}

	/**
	 * @return a new document with the node's cluster settings, the coordination mode defaulting to "disable"
	 */
	public synchronized IData getClusterSettingsOrDefaults()
	{
		IData result = IDataFactory.create();
		IDataExt.set(result, AdapterRuntimeGlobals.COORDINATION_MODE_KEY, AdapterRuntimeGlobals.DISABLE_MODE_NAME);
		IDataUtil.merge(getClusterSettings(), result);
		return result;
	}

	//------------------------------------------------------------ template object

	/**
	 * Returns the notification template object of this node, creating it on first use: an
	 * instance of the notification class through the adapter type, with the notification
	 * properties set on it and bound to this node.
	 */
	public synchronized WmNotification getNotification() throws DetailedException
	{
		if (_notification == null) {
			try {
				_notification = newTemplate(getNotificationProperties());
			} catch (DetailedException de) {
				throw de;
			} catch (Throwable t) {
				String message = t.getMessage();
				if (message == null) message = t.toString();
				throw new DetailedException(116, 3013, new String[] { getNSName().getFullName(), message }, AdapterRuntimeGlobals.ERROR_RESOURCE_BUNDLE, t);
			}
		}
		return _notification;
	}

	/** A new notification template object with the properties set on it, bound to this node. */
	private WmNotification newTemplate(IData properties) throws DetailedException
	{
		WmNotification notification = createNotification();
		if (properties != null) {
			ClassHelper.setDataNodeProperties(notification, properties);
		}
		notification._setNodeReference(this);
		return notification;
	}

	/**
	 * Drops the notification template object; the next getNotification() creates a new one from
	 * the node's current settings.
	 */
	public synchronized void resetNotification()
	{
		_notification = null;
	}

	//------------------------------------------------------------ statistics

	/**
	 * Starts the statistics of one execution of the notification.
	 * 
	 * @return the object to pass to notificationSucceed or notificationFail when the execution ends
	 */
	public Object getNotificationStatisticsObject()
	{
		return _statistics.beginNotification(null);
	}

	public void notificationSucceed(Object statisticsObject)
	{
		if (statisticsObject instanceof NotificationStatistics) {
			_statistics.endNotification((NotificationStatistics) statisticsObject, null, null);
		}
	}

	public void notificationFail(Object statisticsObject, Throwable error)
	{
		if (statisticsObject instanceof NotificationStatistics) {
			if (error == null) {
				error = new Exception("Notification " + getNSName().getFullName() + " failed without error information");
			}
			_statistics.endNotification((NotificationStatistics) statisticsObject, null, error);
		}
	}

	public IData getStatisticData()
	{
		return _statistics.getData();
	}

	//------------------------------------------------------------ helpers

	private WmNotification createNotification() throws DetailedException
	{
		String className = getNotificationClassName();
		if (className == null) {
			throw new DetailedException(116, 3040,
				new String[] { getNSName().getFullName(), NOTIFICATION_CLASS_NAME_KEY }, AdapterRuntimeGlobals.ERROR_RESOURCE_BUNDLE);
		}
		String adapterTypeName = getAdapterTypeName();
		AdapterType adapterType = AdapterTypeManager.getAdapterType(adapterTypeName);
		if (adapterType == null) {
			throw new DetailedException(114, 3, new String[] { adapterTypeName }, AdapterRuntimeGlobals.ERROR_RESOURCE_BUNDLE);
		}
		return adapterType.createNotification(className);
	}

	private String fullDocumentName(String documentName)
	{
		if (documentName == null) {
			return null;
		}
		return NSName.create(getNSName().getInterfaceName().toString(), documentName).getFullName();
	}

	private String getString(String key)
	{
		Object value = IDataExt.get(data, key);
		return value == null ? null : value.toString();
	}

	private boolean getBoolean(String key, boolean defaultValue)
	{
		Object value = IDataExt.get(data, key);
		return value == null ? defaultValue : toBoolean(value);
	}

	private int getInt(String key, int defaultValue)
	{
		Object value = IDataExt.get(data, key);
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		if (value != null) {
			try {
				return Integer.parseInt(value.toString().trim());
			} catch (NumberFormatException e) {
				// fall back to the default
			}
		}
		return defaultValue;
	}

	private static boolean toBoolean(Object value)
	{
		if (value instanceof Boolean) {
			return ((Boolean) value).booleanValue();
		}
		return Boolean.valueOf(value.toString().trim()).booleanValue();
	}
}
