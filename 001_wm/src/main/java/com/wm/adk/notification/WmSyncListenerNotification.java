package com.wm.adk.notification;

import com.wm.adk.connection.WmManagedConnection;
import com.wm.pkg.art.log.ARTJLog;

import java.util.HashMap;

import javax.resource.ResourceException;

/**
 * A class to extend for defining an ADK notification that is to process incoming messages per listener node.
 */
public abstract class WmSyncListenerNotification
extends WmSynchronousNotification
implements WmListenerNotification, WmRequiresConnection {
	private static final String CONN_KEY = "connection";
	private ThreadLocal _tlData = new ThreadLocal();

	public void useConnection(WmManagedConnection connection) {
		getThreadLocalData().put(CONN_KEY, connection);
        ARTJLog.logDebugPlus(1, 3507, 116,
		        new String[] {connection==null? "null": connection.toString(),
                        _notificationNodeName==null? "???": _notificationNodeName.getFullName(), _UUID});
	}

	public WmManagedConnection retrieveConnection() {
		WmManagedConnection connection = (WmManagedConnection) getThreadLocalData().get(CONN_KEY);
        ARTJLog.logDebugPlus(1, 3508, 116,
		        new String[] {connection==null? "null": connection.toString(), 
                            _notificationNodeName==null? "???": _notificationNodeName.getFullName(), _UUID});
		return connection;
	}
	
	/**
	 * Return true if this notification supports the data passed in.  
	 * Note: Try NOT to throw exceptions from this method.
	 * 
	 * @param data the data received by the listener.
	 * @return true if notification supported, otherwise false.
	 * @exception ResourceException Propagate this exception to return a payload processing error. 
	 * 
	 */
	public abstract boolean supports(Object data) throws ResourceException;
       
	/**
	 * Returns the data map of the current thread for this object, 
	 * creating it on first use.
	 */
	private HashMap getThreadLocalData() {
        HashMap data = (HashMap) _tlData.get();
		if (data == null) {
            data = new HashMap();
			_tlData.set(data);
		}
		return data;
	}
}
