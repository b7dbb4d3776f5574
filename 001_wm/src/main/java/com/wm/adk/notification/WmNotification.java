package com.wm.adk.notification;

import com.wm.adk.cci.connection.WmConnection;
import com.wm.adk.connection.WmManagedConnection;
import com.wm.adk.error.AdapterConnectionException;
import com.wm.adk.metadata.ComplexMetadata;
import com.wm.adk.metadata.PipelineRecordProperties;
import com.wm.adk.metadata.WmDescriptor;
import com.wm.adk.util.DebugUtil;
import com.wm.app.b2b.server.ISRuntimeException;
import com.wm.app.b2b.server.eventbus.EventBusFacade;
import com.wm.data.IData;
import com.wm.lang.ns.NSName;
import com.wm.pkg.art.AdapterRuntimeGlobals;
import com.wm.pkg.art.callback.CallbackDispatcher;
import com.wm.pkg.art.error.DetailedException;
import com.wm.pkg.art.error.ErrorManager;
import com.wm.pkg.art.log.ARTJLog;
import com.wm.pkg.art.metadata.BaseTemplate;
import com.wm.pkg.art.metadata.ComplexTemplate;
import com.wm.pkg.art.ns.ConnectionDataNodeManager;
import com.wm.pkg.art.ns.ConnectionResource;
import com.wm.pkg.art.ns.NotificationNode;
import com.wm.pkg.art.scheduler.NotificationData;
import com.wm.pkg.art.scheduler.NotificationScheduler;

import java.util.Locale;

import javax.resource.ResourceException;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

/**
 * Base class of all notification templates. An instance is bound to one notification node
 * (NotificationNode) and gives its subclasses the node's names, the logging and error helpers,
 * the connection and transaction plumbing of a poll, and the lifecycle callbacks: notifyEvent
 * dispatches the node's state changes to the xxxCallBack methods, which do nothing unless the
 * adapter overrides them.
 */
public abstract class WmNotification implements ComplexTemplate, BaseTemplate, CallbackDispatcher {

	private static final int FACILITY = 116;

	/** Full name of the notification node this notification is bound to. */
	protected NSName _notificationNodeName = null;

	/** Name of the document the notification publishes, or null. */
	protected NSName _pubRecNodeName = null;

	/** Unique id of the notification node, the prefix of the message ids it publishes with. */
	protected String _UUID = null;

	/** Whether published documents go to this server only. */
	protected boolean _localPublish = false;

	private NotificationNode _node = null;

	public WmNotification() {
	}

	/**
	 * Binds this notification to its node. Called by the runtime when it creates the notification.
	 * 
	 * @param node the notification node
	 */
	public void _setNodeReference(NotificationNode node) {
		_node = node;
		_notificationNodeName = node.getNSName();
		_UUID = node.getUUID();
		_localPublish = node.getLocalPublication();
		String pubDoc = node.getFullPublishableDocumentName();
		_pubRecNodeName = (pubDoc == null) ? null : NSName.create(pubDoc);
	}

	/**
	 * @return the notification node this notification is bound to, or null
	 */
	NotificationNode notificationNode() {
		return _node;
	}

	//------------------------------------------------------------ identity

	/**
	 * @return the full name of the notification node, or null if not bound
	 */
	public String nodeName() {
		return (_notificationNodeName == null) ? null : _notificationNodeName.getFullName();
	}

	/**
	 * @return the full name of the notification node, or "???" if not bound
	 */
	public String nodeNameOrUnknown() {
		return (_notificationNodeName == null) ? "???" : _notificationNodeName.getFullName();
	}

	/**
	 * @return true if the notification node is enabled
	 */
	public boolean enabled() {
		return _node != null && _node.getEnabledStatus();
	}

	/**
	 * @return the name of the package holding the notification node, or null
	 */
	public String queryPackage() {
		if (_node == null || _node.getPackage() == null)
			return null;
		return _node.getPackage().getName();
	}

	/**
	 * @return the scheduler's data of this polling notification (run() polls at once),
	 * or null if the notification is not scheduled (e.g. a listener notification)
	 */
	public NotificationData returnNotificationData() {
		String name = nodeName();
		return (name == null) ? null : NotificationScheduler.findNotificationData(name);
	}

	//------------------------------------------------------------ polling hook

	/**
	 * The work of one poll of a polling notification; a polling notification overrides it and
	 * publishes what it finds with doNotify. Does nothing by default.
	 * 
	 * @throws ResourceException if the poll fails
	 */
	public void runNotification() throws ResourceException {
	}

	//------------------------------------------------------------ lifecycle callbacks

	/**
	 * Dispatches a state change of the notification node to its callback:
	 * 0 update, 1 delete, 2 init, 3 startup, 4 enable, 5 disable, 6 shutdown, 7 suspend, 8 resume.
	 */
	public void notifyEvent(int eventType) throws DetailedException {
		if (eventType < NOTIFY_UPDATE || eventType > NOTIFY_RESUME) {
			throw new DetailedException(FACILITY, 3003,
					new String[] { nodeNameOrUnknown(), Integer.toString(eventType) }, AdapterRuntimeGlobals.ERROR_RESOURCE_BUNDLE);
		}
		String callbackName = ORDERED_NAME_LIST[eventType];
		debuglog(" Notification : " + nodeNameOrUnknown() + ", calling " + callbackName + ".");
		try {
			switch (eventType) {
				case NOTIFY_UPDATE:
					updateCallBack();
					break;
				case NOTIFY_DELETE:
					deleteCallBack();
					break;
				case NOTIFY_INIT:
					initCallBack();
					break;
				case NOTIFY_STARTUP:
					startupCallBack();
					break;
				case NOTIFY_ENABLE:
					enableCallBack();
					break;
				case NOTIFY_DISABLE:
					disableCallBack();
					break;
				case NOTIFY_SHUTDOWN:
					shutdownCallBack();
					break;
				case NOTIFY_SUSPEND:
					suspendCallBack();
					break;
				default:
					resumeCallBack();
					break;
			}
		} catch (DetailedException de) {
			throw de;
		} catch (Throwable t) {
			throw makeDetailedException(3004, callbackName, nodeNameOrUnknown(), t);
		}
	}

	/** Called after the notification's settings changed. */
	public void updateCallBack() throws ResourceException {
	}

	/** Called before the notification node is deleted. */
	public void deleteCallBack() throws ResourceException {
	}

	/** Called when the notification node is registered with the runtime. */
	public void initCallBack() throws ResourceException {
	}

	/** Called when the notification starts running (scheduled, or its listener started it). */
	public void startupCallBack() throws ResourceException {
	}

	/** Called when the notification is enabled. */
	public void enableCallBack() throws ResourceException {
	}

	/** Called when the notification is disabled. */
	public void disableCallBack() throws ResourceException {
	}

	/** Called when the notification stops running. */
	public void shutdownCallBack() throws ResourceException {
	}

	/** Called when the notification is suspended. */
	public void suspendCallBack() throws ResourceException {
	}

	/** Called when the notification is resumed. */
	public void resumeCallBack() throws ResourceException {
	}

	//------------------------------------------------------------ template metadata

	/**
	 * Fill the WmDescriptor object with the notification's display data.
	 * 
	 * @param desc the descriptor to fill
	 * @param locale the locale to describe the notification in
	 * @throws ResourceException if problems occur
	 */
	public abstract void fillWmDescriptor(WmDescriptor desc, Locale locale) throws ResourceException;

	/**
	 * Describes the notification template: ComplexMetadata.create has found its parameters
	 * (its bean properties); the adapter describes them in fillWmDescriptor.
	 */
	public void populateMetadata(ComplexMetadata cmd, Locale locale) throws ResourceException {
		fillWmDescriptor(cmd, locale);
	}

	/**
	 * Sets properties of the notification's documents; does nothing by default.
	 */
	public void configureIOProperties(PipelineRecordProperties inputProperties, PipelineRecordProperties outputProperties)
		throws ResourceException {
	}

	/**
	 * @return the name of the notification's input document; none by default
	 */
	public String inputRecordName() {
		return null;
	}

	/**
	 * @return the name of the notification's output document; none by default
	 */
	public String outputRecordName() {
		return null;
	}

	//------------------------------------------------------------ connection and transaction of a poll

	/**
	 * Starts the transaction of a poll: a transaction left open on this thread is rolled back
	 * (and the error logged), then a new top level transaction is begun, so that the connection
	 * obtained next joins it.
	 * 
	 * @throws ResourceException if the transaction cannot be cleaned up or begun
	 */
	protected void checkTransaction() throws ResourceException {
		TransactionManager tm = AdapterRuntimeGlobals.getTransactionManager();
		if (tm == null)
			return;

		Transaction tran = null;
		try {
			tran = tm.getTransaction();
		} catch (SystemException ex) {
			throw makeDetailedException(3006, nodeNameOrUnknown(), ex.getMessage(), ex);
		}
		if (tran != null) {
			try {
				tm.rollback();
			} catch (Throwable t) {
				throw makeDetailedException(3006, nodeNameOrUnknown(), t.getMessage(), t);
			}
			errorLog(new DetailedException(FACILITY, 3005, new String[] { nodeNameOrUnknown() }, AdapterRuntimeGlobals.ERROR_RESOURCE_BUNDLE));
		}

		try {
			tm.begin();
		} catch (Throwable t) {
			throw makeDetailedException(3007, nodeNameOrUnknown(), t.getMessage(), t);
		}
	}

	/**
	 * Commits the transaction of this thread, if there is one.
	 * 
	 * @throws ResourceException if the commit fails
	 */
	protected void commitTransaction() throws ResourceException {
		TransactionManager tm = AdapterRuntimeGlobals.getTransactionManager();
		if (tm == null)
			return;
		try {
			if (tm.getTransaction() != null) {
				tm.commit();
			}
		} catch (Throwable t) {
			throw makeDetailedException(3008, nodeNameOrUnknown(), t.getMessage(), t);
		}
	}

	/**
	 * Gets a connection from the pool of the notification's connection node.
	 * 
	 * @return the connection handle; the caller closes it
	 * @throws ResourceException if no connection can be had
	 */
	protected WmConnection getConnection() throws ResourceException {
		NotificationNode node = _node;
		String connectionName = (node == null) ? null : node.getConnectionDataNodeName();
		if (connectionName == null) {
			throw new DetailedException(FACILITY, 3009, new String[] { nodeNameOrUnknown() }, AdapterRuntimeGlobals.ERROR_RESOURCE_BUNDLE);
		}
		return (WmConnection) ConnectionDataNodeManager.getConnectionDataNode(connectionName)
				.getConnectionResource().createConnection(null);
	}

	/**
	 * Reports a failed poll to the connection pool: when the error says the connection is broken
	 * (an AdapterConnectionException or ISRuntimeException) the managed connection signals a
	 * connection error, so that the pool destroys it instead of handing it out again.
	 * 
	 * @param wmc the managed connection used by the poll, or null
	 * @param conn the connection handle used by the poll, or null
	 * @param t the error
	 */
	protected void dispatchConnectionError(WmManagedConnection wmc, WmConnection conn, Throwable t) {
		if (wmc == null)
			return;
		if (!(t instanceof AdapterConnectionException) && !(t instanceof ISRuntimeException))
			return;

		debuglog(" Connection error, the connection is dropped. Notification : " + nodeNameOrUnknown() + ".");
		try {
			ConnectionResource.fireConnectionError(wmc, conn, t, true);
		} catch (Throwable t2) {
			errorLog(makeDetailedException(3002, nodeNameOrUnknown(), t2.getMessage(), t2));
		}
	}

	/**
	 * Passes a published document to the server's event bus when the node asks for it
	 * (publishToEventbus), as an event of the publishable document's type.
	 */
	protected void sendEventToEventBus(IData document) {
		if (_node != null && _node.isPublishToEventbus()) {
			ARTJLog.logDebugPlus(1, 3505, FACILITY, new String[] { nodeNameOrUnknown(), " ", _UUID });
			EventBusFacade.send(_pubRecNodeName, document);
		}
	}

	//------------------------------------------------------------ logging and errors

	public void logDebugPlus(int minorCode, String param1, String param2) {
		ARTJLog.logDebugPlus(1, minorCode, FACILITY, param1, param2);
	}

	public void debuglog(String s) {
		DebugUtil.debugForNotification(s);
	}

	public void errorLog(DetailedException dex) {
		ErrorManager.put(dex, nodeName());
	}

	protected DetailedException makeDetailedException(int minorCode, String param1, String param2, Throwable x) {
		return new DetailedException(
				FACILITY,
				minorCode,
				new String[] { param1, param2 },
				AdapterRuntimeGlobals.ERROR_RESOURCE_BUNDLE,
				x);
	}
}
