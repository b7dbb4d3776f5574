package com.wm.adk.notification;

import com.wm.adk.connection.WmManagedConnection;

/**
* this interface should be implemented if a service uses connections fetched from the adapter pool
* @exclude
*/
public interface WmAvailableConnection {
    
    /** 
    * called to allow the service to use a connection fetched from the adapter pool
    */
    public void useConnection(WmManagedConnection connection) ;
    
    /** 
    * return a connection if one is still being used with the service
    * @return the connection in use
    */
    public WmManagedConnection retrieveConnection() ;
}
