package com.wm.pkg.art.ism;

import com.wm.pkg.art.ns.NotificationNode;

/**
 * This fowarding class exposes administrative methods intended for the ISM layer only.
 */
public class ISMPollingNotification extends ISMNotification
{
	//****************************************************************************************
	//
	//****************************************************************************************	
	/**
	 * Creates a new instance of the ISMPollingNotification class with the named Polling Notification.
	 */
	public ISMPollingNotification(NotificationNode notification)
	{
		super(notification);
	}
}
