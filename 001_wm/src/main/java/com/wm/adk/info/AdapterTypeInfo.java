package com.wm.adk.info;

/**
 * What an adapter declares about itself when it is registered: its connection
 * factories, notification and listener templates. Filled by
 * {@link com.wm.adk.WmAdapter#fillAdapterTypeInfo}.
 */
public interface AdapterTypeInfo
{
	/**
	 * @param factoryClassName name of a ManagedConnectionFactory class of the adapter
	 */
	public void addConnectionFactory(String factoryClassName);

	/**
	 * @param notificationClassName name of a notification template class of the adapter
	 */
	public void addNotificationType(String notificationClassName);

	/**
	 * Adds a listener template that runs on one node only.
	 *
	 * @param listenerClassName name of a listener class of the adapter
	 */
	public void addListenerType(String listenerClassName);
}
