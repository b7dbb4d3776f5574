package com.wm.pkg.art.ism;

import com.wm.pkg.art.ns.NotificationNode;

import java.util.Locale;

/**
 * This fowarding class exposes administrative methods intended for the ISM layer only.
 */
public class ISMNotification extends ISMNode
{
	//****************************************************************************************
	// INSTANCE MEMBERS
	//****************************************************************************************
	private NotificationNode _node = null;

	//****************************************************************************************
	//
	//****************************************************************************************	
	/**
	 * Creates a new instance of the ISMNotification class with the named Notification Node.
	 */
	public ISMNotification(NotificationNode notification)
	{
		super(notification);

		_node = notification;
	}

	//****************************************************************************************
	//
	//****************************************************************************************	
	/**
	 * Overrides ISMNode; a notification counts as enabled when its node is enabled.
	 */
	public boolean isEnabled()
	{
		return _node != null && _node.getEnabledStatus();
	}

	//****************************************************************************************
	//
	//****************************************************************************************	
	/**
	 * Overrides ISMNode to return the adapter type name of the notification.
	 */
	public String getAdapterType(Locale locale)
	{
		String adapterType = null;

		if (_node != null)
			adapterType = _node.getAdapterTypeName();

		return adapterType;
	}
}
