package com.wm.adk.notification;

import com.wm.adk.connection.WmManagedConnection;

/**
 * This interface is implemented by notifications or listeners that need to use a connection.
 */
public interface WmRequiresConnection {
	/**
	 * Establish a thread-local connection for this notification or listener object.   
	 * @param connection the connection, or null to clear it
	 */
	public void useConnection(WmManagedConnection connection);
	
	/**
	 * retrieve a thread-local connection for this notification or listener object.  This could
	 * be null.
	 * @return connection or null.
	 */
	public WmManagedConnection retrieveConnection();
}
