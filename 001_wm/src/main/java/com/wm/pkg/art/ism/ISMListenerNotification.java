package com.wm.pkg.art.ism;

import com.wm.pkg.art.ns.NotificationNode;

/**
 * This fowarding class exposes administrative methods intended for the ISM layer only.
 */
public class ISMListenerNotification extends ISMNotification
{
	//****************************************************************************************
	// INSTANCE MEMBERS
	//****************************************************************************************
	private NotificationNode _notif = null;
	
	//****************************************************************************************
	//
	//****************************************************************************************	
	/**
	 * Creates a new instance of the ISMListenerNotification class with the named Listener Notification.
	 */
	public ISMListenerNotification(NotificationNode notification)
	{
		super(notification);
		
		_notif = notification;
	}
    
    //****************************************************************************************
	//
	//****************************************************************************************
    /**
     * Gets the full name of the publishable document
     */
    public String getPublishableDocumentName()
    {
        String name = "";
        
        if(_notif != null)
            name = _notif.getFullPublishableDocumentName();
            
        return name;
    }

    //****************************************************************************************
	//
	//****************************************************************************************
    /**
     * Gets the full name of service
     */
    public String getServiceName()
    {
        String name = "";
        
        if(_notif != null)
            name = _notif.getServiceName();
            
        return name;
    }
    
    //****************************************************************************************
	//
	//****************************************************************************************
    /**
     * Gets the full name of the request document
     */
    public String getRequestDocumentName()
    {
        String name = "";
        
        if(_notif != null)
            name = _notif.getFullReqDocumentName();
            
        return name;
    }
    
    //****************************************************************************************
	//
	//****************************************************************************************
    /**
     * Gets the full name of the reply document
     */    
    public String getReplyDocumentName()
    {
        String name = "";
                
        if(_notif != null)
            name = _notif.getFullReplyDocumentName();
            
        return name;
    }

    //****************************************************************************************
	//
	//****************************************************************************************
    /**
     * Gets the full name of listener node
     */
    public String getListenerName()
    {
        String name = "";
                
        if(_notif != null)
            name = _notif.getListenerNodeName();
            
        return name;
    }
    


}
