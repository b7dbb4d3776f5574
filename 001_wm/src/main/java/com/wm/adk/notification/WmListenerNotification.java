package com.wm.adk.notification;

import javax.resource.ResourceException;

/**
* @exclude 
* listeners to external events implement this interface to determine
* if the listener supports an inbound communication.
*/

public interface WmListenerNotification {
	boolean supports(Object event) throws ResourceException;
	NotificationResults execute(NotificationEvent evt)	throws ResourceException;
	boolean enabled();
    NotificationResults runNotification(NotificationEvent evt)throws ResourceException;
    String nodeName(); 
    String queryPackage();
}
