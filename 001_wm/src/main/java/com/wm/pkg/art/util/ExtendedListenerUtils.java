package com.wm.pkg.art.util;

import com.wm.adk.notification.WmListenerNotification;
import com.wm.adk.notification.WmNotification;
import com.wm.data.IData;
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
}
