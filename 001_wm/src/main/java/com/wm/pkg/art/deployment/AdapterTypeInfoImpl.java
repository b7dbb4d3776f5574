package com.wm.pkg.art.deployment;

import com.wm.adk.info.AdapterTypeInfo;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * An implementation of the AdapterTypeInfo interface that an Adapter
 * implementation may use to record the MCF, Notification, listener and
 * XidFactory entries to be returned to the integration server.
 */
class AdapterTypeInfoImpl implements AdapterTypeInfo{
	/**
	   * list of connection factory classnames
	   */
	LinkedList<String> connectionFactories = new LinkedList<String>();
	
	/**
	   * list of notification classnames
	   */
	LinkedList<String> notifications = new LinkedList<String>();
	
	/**
	   * map list of listeners keyed by name containing whether or not the
	   * values is multiNode
	   */
	HashMap<String, Boolean> listeners = new HashMap<String, Boolean>();

	/**
	   * map list of XA resource names and that respective class name of the
	   * Xid factories
	   */
	HashMap<String, String> xidFactories = new HashMap<String, String>();
	
	public AdapterTypeInfoImpl() {
		super();
	}

	/**
	   * Add a connection factory to the AdapterTypeInfo collection.
	   * 
	   * @param factoryClassName
	   *          name of the managed connection factory class
	   */
	public void addConnectionFactory(String factoryClassName) {
		connectionFactories.add(factoryClassName);
	}

	/**
	   * Add a notification to the AdapterTypeInfo collection.
	   * 
	   * @param notificationClassName
	   *          name of the notification class
	   */
	public void addNotificationType(String notificationClassName) {
		notifications.add(notificationClassName);
	}

	/**
	   * Add an XidFactory to the AdapterTypeInfo collection.
	   * 
	   * @param xaresourceClassName
	   *          Canonical name of the XAResource class that corresponds with the
	   *          XidFactory class.
	   * @param xidfactoryClassName
	   *          Canonical name of the XidFactory class.
	   */
	public void addXidFactory(String xaresourceClassName,
			String xidfactoryClassName) {
		xidFactories.put(xaresourceClassName, xidfactoryClassName);
	}
	
	/**
	   * Add an listener to the AdapterTypeInfo collection as a single node listener.
	   * 
	   * @param listenerClassName
	   *          name of the listener class
	   */
	public void addListenerType(String listenerClassName) {
		addListenerType(listenerClassName, false);
	}

	/**
	   * Add an listener to the AdapterTypeInfo collection.
	   * 
	   * @param listenerName
	   *          the user friendly name for this listener
	   * @param isMultiNode
	   *          specifies whether this listener should be allowed to run on
	   *          more than one node at a time.
	   */
	public void addListenerType(String listenerName, boolean isMultiNode) {
		listeners.put(listenerName, Boolean.valueOf(isMultiNode));
	}



}
