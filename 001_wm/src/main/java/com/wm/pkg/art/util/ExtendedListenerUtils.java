package com.wm.pkg.art.util;

import com.wm.adk.notification.WmListenerNotification;
import com.wm.adk.notification.WmNotification;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.pkg.art.admin.ARTAdmin;
import com.wm.pkg.art.data.IDataExt;
import com.wm.pkg.art.error.DetailedException;
import com.wm.pkg.art.error.DetailedServiceException;
import com.wm.pkg.art.error.ErrorManager;
import com.wm.pkg.art.ns.ListenerManager;
import com.wm.pkg.art.ns.ListenerNode;
import com.wm.pkg.art.ns.NotificationManager;
import com.wm.pkg.art.ns.NotificationNode;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * Pipeline services for adapter listeners.
 */
public final class ExtendedListenerUtils extends ExtendedUtils {
	private static final String _LISTENER_NODE_NAME = "listenerNodeName";
	private static final String _LISTENER_NAME = "listenerName";
	private static final String _CONN_ALIAS = "connectionAlias";
	private static final String _LISTENER_SETTINGS = "listenerSettings";

	/**
	 * Refreshes the notifications registered with a listener: the listener notifications that
	 * name the listener, those already registered first in their stored order, then the others.
	 * Registered notifications that no longer exist or no longer name the listener are dropped.
	 * 
	 * @param pipeline
	 *            The input arguments are:
	 * 
	 *            listenerNodeName: Name of the listener node.
	 * 
	 * @throws DetailedServiceException
	 */
	public static void updateRegisteredNotifications(IData pipeline)
			throws DetailedServiceException {
		String listenerNodeName = (String) IDataExt.get(pipeline, _LISTENER_NODE_NAME);
		if (listenerNodeName == null || listenerNodeName.length() == 0) {
			throw DetailedServiceException.create(116, 3105, _LISTENER_NODE_NAME, pipeline);
		}

		try {
			ListenerNode listenerNode = ListenerManager.getManager().getListenerNode(listenerNodeName);

			// the registered notifications that still name this listener, in their stored order
			List notifications = new Vector(listenerNode.getRegisteredNotifications(true));
			Set known = new HashSet();
			Iterator it = notifications.iterator();
			while (it.hasNext()) {
				known.add(((WmNotification) it.next()).nodeName());
			}

			// then the other listener notifications that name this listener
			NotificationManager manager = NotificationManager.getManager();
			String[] names = NotificationManager.queryListenerNotifications();
			for (int i = 0; i < names.length; i++) {
				if (known.contains(names[i])) {
					continue;
				}
				try {
					NotificationNode node = manager.getNotificationNode(names[i]);
					if (listenerNodeName.equals(node.getListenerNodeName())) {
						WmNotification notification = node.getNotification();
						if (notification instanceof WmListenerNotification) {
							notifications.add(notification);
							known.add(names[i]);
						}
					}
				} catch (DetailedException de) {
					// a notification that cannot be used is left out
					ErrorManager.put(de, names[i]);
				}
			}

			listenerNode.setRegisteredNotifications(notifications);
		} catch (DetailedException de) {
			throw DetailedServiceException.create(de);
		}
	}

	/**
	 * Returns the state of a listener.
	 * 
	 * @param pipeline
	 *            listenerName: Name of the listener node. On output,
	 *            listenerState: its state ("enabled", "disabled", "suspended", ...).
	 * 
	 * @throws DetailedServiceException
	 */
	public static void queryListenerState(IData pipeline)
			throws DetailedServiceException {
		String name = requiredString(pipeline, _LISTENER_NAME, 115, 3244);
		try {
			ListenerNode ln = ListenerManager.getManager().getListenerNode(name);
			IDataExt.set(pipeline, "listenerState", ln.getExecState());
		} catch (DetailedException de) {
			throw DetailedServiceException.create(de);
		}
	}

	/**
	 * Enables a listener (listenerName) through ARTAdmin.setListenerStatus.
	 */
	public static void enableListener(IData pipeline)
			throws DetailedServiceException {
		setListenerStatus(pipeline, "enableListener");
	}

	/**
	 * Disables a listener (listenerName) through ARTAdmin.setListenerStatus and waits (at most
	 * 10 seconds) until its running listener has stopped, so that it can be enabled again.
	 */
	public static void disableListener(IData pipeline)
			throws DetailedServiceException {
		setListenerStatus(pipeline, "disableListener");
		try {
			ListenerNode ln = ListenerManager.getManager().getListenerNode(requiredString(pipeline, _LISTENER_NAME, 115, 3244));
			for (int i = 0; i < 100 && ListenerNode.STATE_DISABLE_PENDING.equals(ln.getExecState()); i++) {
				Thread.sleep(100);
			}
		} catch (DetailedException de) {
			throw DetailedServiceException.create(de);
		} catch (InterruptedException ie) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Updates a listener the way the listener page saves it (ARTAdmin.updateListenerData):
	 * its current settings (ARTAdmin.retrieveListenerData), changed by the given ones.
	 * 
	 * @param pipeline
	 *            listenerName: Name of the listener node.
	 * 
	 *            connectionAlias: An optional new connection of the listener.
	 * 
	 *            listenerSettings: An optional IData of property name/value
	 *            pairs (String values), merged with the current listener
	 *            properties; retryLimit and retryBackoffTimeout are the
	 *            listener's retry settings.
	 * 
	 * @throws DetailedServiceException
	 */
	public static void updateListenerNode(IData pipeline)
			throws DetailedServiceException {
		String name = requiredString(pipeline, _LISTENER_NAME, 115, 3244);
		IData current = IDataFactory.create();
		IDataExt.set(current, _LISTENER_NODE_NAME, name);
		ARTAdmin.retrieveListenerData(current);

		IData settings = (IData) IDataExt.get(pipeline, _LISTENER_SETTINGS);
		IData update = IDataFactory.create();
		IDataCursor c = update.getCursor();
		IDataUtil.put(c, _LISTENER_NODE_NAME, name);
		IData[] params = (IData[]) IDataExt.get(current, "listenerData");
		for (int i = 0; params != null && i < params.length; i++) {
			String key = (String) IDataExt.get(params[i], "systemName");
			Object value = (settings != null && IDataExt.hasKey(settings, key))
					? IDataExt.get(settings, key) : IDataExt.get(params[i], "value");
			IDataUtil.put(c, ARTAdmin.CONNECTION_PROPERTIES_PREFIX + key, value);
		}
		String[] retry = { "retryLimit", "retryBackoffTimeout" };
		for (int i = 0; i < retry.length; i++) {
			Object value = (settings != null && IDataExt.hasKey(settings, retry[i]))
					? IDataExt.get(settings, retry[i]) : IDataExt.get(current, retry[i]);
			IDataUtil.put(c, retry[i], value);
		}
		String alias = (String) IDataExt.get(pipeline, _CONN_ALIAS);
		if (alias != null && alias.length() > 0) {
			IDataUtil.put(c, "requiresConnection", "yes");
			IDataUtil.put(c, "connDataNodeName", alias);
		}
		c.destroy();
		ARTAdmin.updateListenerData(update);
	}

	/**
	 * Deletes a listener (listenerName) through ListenerManager.deleteAdapterListener.
	 */
	public static void deleteListenerNode(IData pipeline)
			throws DetailedServiceException {
		IData in = IDataFactory.create();
		IDataExt.set(in, _LISTENER_NODE_NAME, requiredString(pipeline, _LISTENER_NAME, 115, 3244));
		ListenerManager.deleteAdapterListener(in);
	}

	private static void setListenerStatus(IData pipeline, String action)
			throws DetailedServiceException {
		IData in = IDataFactory.create();
		IDataExt.set(in, _LISTENER_NODE_NAME, requiredString(pipeline, _LISTENER_NAME, 115, 3244));
		IDataExt.set(in, "action", action);
		ARTAdmin.setListenerStatus(in);
	}

	/** The non-empty string under the key, else DetailedServiceException major.minor naming the key. */
	static String requiredString(IData pipeline, String key, int major, int minor)
			throws DetailedServiceException {
		String value = (String) IDataExt.get(pipeline, key);
		if (value == null || value.length() == 0) {
			throw DetailedServiceException.create(major, minor, key, pipeline);
		}
		return value;
	}
}
