package com.wm.adk.notification;

import com.wm.adk.cci.record.WmRecord;
import com.wm.adk.error.AdapterException;
import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.User;
import com.wm.app.b2b.server.UserManager;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.NSName;
import com.wm.pkg.art.AdapterRuntimeGlobals;
import com.wm.pkg.art.data.IDataExt;
import com.wm.pkg.art.deployment.AdapterTypeManager;
import com.wm.pkg.art.error.DetailedServiceException;
import com.wm.pkg.art.ns.NotificationManager;
import com.wm.pkg.art.ns.NotificationNode;

import javax.resource.ResourceException;

/**
 * A request/reply notification: for the data a listener received it builds a request document,
 * has the node's service run on it (doNotify) and gets the reply document back.
 */
public abstract class WmSynchronousNotification extends WmNotification {


	public WmSynchronousNotification() {
		super();
	}

	/**
	 * Whether the run-as user of the synchronous notifications of an adapter type may be chosen:
	 * true when the adapter's package is listed in the semicolon separated server setting
	 * watt.art.synchronousNotification.selectExecuteUser.
	 * 
	 * @param adapterTypeName the adapter type name
	 * @return true if the user may be chosen for the adapter type
	 */
	public static boolean selectUserForExecuteService(String adapterTypeName) {
		if (adapterTypeName == null || AdapterTypeManager.getAdapterType(adapterTypeName) == null)
			return false;
		IData pipeline = IDataFactory.create(new Object[][] { { "adapterTypeName", adapterTypeName } });
		try {
			NotificationManager.adapterEnabledForListenerNotificationUser(pipeline);
		} catch (DetailedServiceException e) {
			return false; // not thrown: the rule only reads the setting
		}
		return "true".equals(IDataExt.get(pipeline, "adapterEnabledForLNUser"));
	}

	/**
	 * Executes the notification for an event of its listener: runs runNotification.
	 */
	public NotificationResults execute(NotificationEvent evt) throws ResourceException {
		debuglog(" Executing notification : " + nodeNameOrUnknown() + ".");
		return runNotification(evt);
	}

	/**
	 * The work of the notification for the data of an event: build the request, call doNotify,
	 * hand the reply back to the event's source.
	 * 
	 * @param evt the event of the listener
	 * @return the results, or null
	 * @throws ResourceException if the execution fails
	 */
	public abstract NotificationResults runNotification(NotificationEvent evt) throws ResourceException;

	/**
	 * Runs the notification's service on a request document and returns the reply document
	 * (the service's output pipeline). The service runs as the node's run-as user when one is
	 * set (saveUserForSynchronousNotification) and known to the server.
	 * 
	 * @param request the request document
	 * @return the reply document
	 * @throws AdapterException if the service fails, or the node asks for publish-and-wait,
	 * which this server does not offer
	 */
	public WmRecord doNotify(WmRecord request) throws AdapterException {
		if (request == null)
			throw new IllegalArgumentException();

		NotificationNode node = notificationNode();
		if (node == null || node.getSyncEventModeValue() != 0) {
			throw new AdapterException(116, 3012, new String[] { nodeNameOrUnknown() }, AdapterRuntimeGlobals.ERROR_RESOURCE_BUNDLE, null, null);
		}
		String serviceName = node.getServiceName();
		User runAs = UserManager.getUser(node.getUserName());
		User previous = InvokeState.getCurrentUser();
		if (runAs != null)
			InvokeState.setCurrentUser(runAs);
		try {
			IData reply = Service.doInvoke(NSName.create(serviceName), request.getIData());
			WmRecord result = WmRecord.create();
			result.setIData(reply);
			return result;
		} catch (Throwable t) {
			throw new AdapterException(116, 3011,
					new String[] { nodeNameOrUnknown(), serviceName, t.getMessage() }, AdapterRuntimeGlobals.ERROR_RESOURCE_BUNDLE, null, t);
		} finally {
			InvokeState.setCurrentUser(previous);
		}
	}
}
