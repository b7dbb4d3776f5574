package com.wm.pkg.art.util;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.pkg.art.admin.ARTAdmin;
import com.wm.pkg.art.data.IDataExt;
import com.wm.pkg.art.error.DetailedException;
import com.wm.pkg.art.error.DetailedServiceException;
import com.wm.pkg.art.ns.NotificationManager;
import com.wm.pkg.art.scheduler.NotificationData;
import com.wm.pkg.art.scheduler.NotificationScheduler;

/**
 * Pipeline services for querying, enabling, disabling and deleting adapter
 * notifications by name (notificationName).
 */
public final class ExtendedNotificationUtils extends ExtendedUtils {
	private static final String _NOTIFICATION_NAME = "notificationName";
	private static final String _NOTIFICATION_STATE = "notificationState";

	/**
	 * Returns the state of a polling notification.
	 * 
	 * @param pipeline
	 *            notificationName: Name of the notification node. On output,
	 *            notificationState: "enabled", "disabled", "suspended" or
	 *            "unsched" (not scheduled).
	 * 
	 * @throws DetailedServiceException
	 */
	public static void queryPollingNotificationState(IData pipeline)
			throws DetailedServiceException {
		String name = ExtendedListenerUtils.requiredString(pipeline, _NOTIFICATION_NAME, 116, 3105);
		String state;
		switch (NotificationScheduler.getScheduleState(name)) {
		case NotificationData.NOTFOUND:
			throw DetailedServiceException.create(116, 3014, name, pipeline);
		case NotificationData.UNSCHEDULED:
			state = "unsched";
			break;
		case NotificationData.DISABLED:
		case NotificationData.PENDING_DISABLE:
			state = "disabled";
			break;
		case NotificationData.SUSPENDED:
		case NotificationData.PENDING_SUSPEND:
			state = "suspended";
			break;
		default:
			state = "enabled";
		}
		IDataExt.set(pipeline, _NOTIFICATION_STATE, state);
	}

	/**
	 * Returns the state of a listener notification.
	 * 
	 * @param pipeline
	 *            notificationName: Name of the notification node. On output,
	 *            notificationState: "enabled" or "disabled".
	 * 
	 * @throws DetailedServiceException
	 */
	public static void queryListenerNotificationState(IData pipeline)
			throws DetailedServiceException {
		String name = ExtendedListenerUtils.requiredString(pipeline, _NOTIFICATION_NAME, 116, 3105);
		try {
			boolean enabled = NotificationManager.getManager().getNotificationNode(name).getEnabledStatus();
			IDataExt.set(pipeline, _NOTIFICATION_STATE, enabled ? "enabled" : "disabled");
		} catch (DetailedException de) {
			throw DetailedServiceException.create(de);
		}
	}

	/**
	 * Enables a polling notification (notificationName) through ARTAdmin.setNotificationStatus.
	 */
	public static void enablePollingNotification(IData pipeline)
			throws DetailedServiceException {
		setNotificationStatus(pipeline, "enableNotification");
	}

	/**
	 * Disables a polling notification (notificationName) through ARTAdmin.setNotificationStatus.
	 */
	public static void disablePollingNotification(IData pipeline)
			throws DetailedServiceException {
		setNotificationStatus(pipeline, "disableNotification");
	}

	/**
	 * Enables a listener notification (notificationName) through ARTAdmin.setNotificationStatus.
	 */
	public static void enableListenerNotification(IData pipeline)
			throws DetailedServiceException {
		setNotificationStatus(pipeline, "enableNotification");
	}

	/**
	 * Disables a listener notification (notificationName) through ARTAdmin.setNotificationStatus.
	 */
	public static void disableListenerNotification(IData pipeline)
			throws DetailedServiceException {
		setNotificationStatus(pipeline, "disableNotification");
	}

	/**
	 * Deletes a disabled polling notification (notificationName) and its publishable document
	 * through NotificationManager.deleteAdapterNotification; cascadeDelete ("true"/"false") is
	 * its isCascaded.
	 */
	public static void deletePollingNotificationNode(IData pipeline)
			throws DetailedServiceException {
		NotificationManager.deleteAdapterNotification(deleteInput(pipeline));
	}

	/**
	 * Deletes a disabled listener notification (notificationName) and its documents through
	 * NotificationManager.deleteListenerNotification; cascadeDelete ("true"/"false") is its
	 * isCascaded.
	 */
	public static void deleteListenerNotificationNode(IData pipeline)
			throws DetailedServiceException {
		NotificationManager.deleteListenerNotification(deleteInput(pipeline));
	}

	private static IData deleteInput(IData pipeline)
			throws DetailedServiceException {
		IData in = IDataFactory.create();
		IDataExt.set(in, "nodeName", ExtendedListenerUtils.requiredString(pipeline, _NOTIFICATION_NAME, 116, 3105));
		IDataExt.set(in, "isCascaded", IDataExt.get(pipeline, "cascadeDelete"));
		return in;
	}

	private static void setNotificationStatus(IData pipeline, String action)
			throws DetailedServiceException {
		IData in = IDataFactory.create();
		IDataExt.set(in, "notificationNodeName", ExtendedListenerUtils.requiredString(pipeline, _NOTIFICATION_NAME, 116, 3105));
		IDataExt.set(in, "action", action);
		ARTAdmin.setNotificationStatus(in);
	}
}
