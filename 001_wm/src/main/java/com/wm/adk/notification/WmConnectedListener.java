package com.wm.adk.notification;

import com.wm.adk.connection.WmManagedConnection;
import com.wm.adk.error.AdapterConnectionException;
import com.wm.adk.error.AdapterException;
import com.wm.adk.metadata.AdapterParameters;
import com.wm.adk.metadata.ResourceDomainValues;
import com.wm.adk.metadata.WmAdapterAccess;
import com.wm.app.b2b.server.ISRuntimeException;
import com.wm.pkg.art.AdapterRuntimeGlobals;
import com.wm.pkg.art.error.DetailedException;
import com.wm.pkg.art.error.ErrorManager;
import com.wm.pkg.art.log.ARTJLog;

import javax.resource.ResourceException;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

/**
* This abstract class represents a notification listener that owns and manages its own connection from 
* the connection pool.
*/
public abstract class WmConnectedListener extends WmNotificationListener implements WmRequiresConnection {
   private ARTListenerConnection _runtimeConnection;
   private String _connDataNodeName;

   /**
	 * Overrides WmNotificationListener setup and initializes the listener's connection.
	 */
   @Override
   public void setup() throws ResourceException {
      // base class setup call
      super.setup();
      setRuntimeConnection(new ARTListenerConnection(_listenerNodeName));
   }
   
   /**
	 * Overrides WmNotificationListener initialize
	 */
    @Override
    public void initialize() {
      // simple base class initialize
      super.initialize();
    }
    
	/**
	* gets adapter runtime connection instance which is set up in setup() 
	*/
   ARTListenerConnection getRuntimeConnection() { return _runtimeConnection; }
   
	/**
	* sets adapter runtime connection for tracking 
	*/
   private void setRuntimeConnection(ARTListenerConnection conn) { _runtimeConnection = conn; }    

    /**
    * getConnDataNodeName allows a listener to get the connection data node if one is present
    * @return a full node name as a string .  If no configuration was provided for this listener
    * this function returns null.  
    */
   public String getConnDataNodeName() {
      return _connDataNodeName;
   }

    /**
    * setConnDataNodeName allows the run time to store the node name for future use
    * @param val the fully qualified string name of a connection
    */
   public void setConnDataNodeName(String val) {
      _connDataNodeName = val;
   }
   
	/**
	* Not used.  Only logs a warning.
	*/
	@Override
	public final void useConnection(WmManagedConnection connection) {
		ARTJLog.logWarning(3715, 115, 
			new String[]{getClass().toString()});
	}

	/**
	* Allows the event processor access to the managed connection in use with the listener
	* @return the connection in use with the event
	*/
	@Override
	public WmManagedConnection retrieveConnection() {
	
	   WmManagedConnection managedConnection = null;
	   ARTListenerConnection rtc = getRuntimeConnection();
	   if (rtc != null) {
	      managedConnection = rtc.retrieveManagedConnection(); 
	   }

		ARTJLog.logDebugPlus(1, 3708, 115,
			new String[]{ (managedConnection == null ? "null" : managedConnection.toString()), 
			              (_listenerNodeName == null ? "???" : _listenerNodeName.getFullName())});

		return managedConnection;

	}
   
	/*
	* internal private routine to reset a connection without error handling
	*/	
	private void resetConnectionNoErrors(ARTListenerConnection alc, Throwable t) {
		try {
			if (alc != null)
				alc.resetConnection(t);
		} catch (Throwable t2) {
			DetailedException dex = makeDetailedException(3202,
			                                            _listenerNodeName.getFullName(), t2.getMessage(), t2);
			ErrorManager.put(dex);
		}
	}   

   /*
   * routine to obtain a connection and begin a transaction on it
   */
   private ARTListenerConnection getListenerConnection(int dexCode) throws DetailedException {
      try {
         ARTListenerConnection alc = new ARTListenerConnection(_listenerNodeName);
         alc.beginTransaction();
         return alc;
      } catch (Throwable t) {
         throw makeDetailedException(dexCode,
		                                             	         _listenerNodeName.getFullName(), t);
      }
   }

   /*
   *	Internal method to close and release a connection
   */

   private void closeListenerConnection(ARTListenerConnection alc) throws DetailedException {
         try {
            if (alc != null)
               alc.releaseConnection();
         } catch (Throwable t) {
				throw makeDetailedException(3202,
                                                          _listenerNodeName.getFullName(), t.getMessage(), t);
			}
	}
   
	/**
	* Discovers the listener's parameters
	*/
	@Override
	public void discoverParameters(AdapterParameters ap) throws AdapterException {
	   // delegate to the adapter params helper
	   ap.discoverParameters(this, WmConnectedListener.class);
	}	
	
	/**
	 * Connector support of RAR interface
	 */
	@Override
	public void registerResourceDomain(WmAdapterAccess access) throws AdapterException {
		// open a special notification connection
		ARTListenerConnection alc = getListenerConnection(3263);
		WmManagedConnection wmc = alc.retrieveManagedConnection();
		try {
			wmc.registerResourceDomain(access);
		} catch (AdapterConnectionException ace) {
			resetConnectionNoErrors(alc, ace);
			throw ace;
		} finally {
			// close the connection for normal return and exceptions
			closeListenerConnection(alc);
		}
	}
   
	/**
	* AdapterResourceDomainLookup connector support of RAR interface
	*/
	@Override
	public ResourceDomainValues[] adapterResourceDomainLookup(String serviceName, String resourceDomainName, String[][] values)
	       throws AdapterException {
		// open a special notification connection
		ARTListenerConnection alc = getListenerConnection(3263);
		WmManagedConnection wmc = alc.retrieveManagedConnection();
		try {
			return wmc.adapterResourceDomainLookup(serviceName, resourceDomainName, values);
		} catch (AdapterConnectionException ace) {
			resetConnectionNoErrors(alc, ace);
			throw ace;
		} finally {
			// close the connection for normal return and exceptions
			closeListenerConnection(alc);
		}
	}
	
	/**
	* AdapterCheckValue connector support of RAR interface
	*/
	@Override
	public Boolean adapterCheckValue(String serviceName, String resourceDomainName, String[][] values, String testValue)
	       throws AdapterException {
		// open a special notification connection
		ARTListenerConnection alc = getListenerConnection(3263);
		WmManagedConnection wmc = alc.retrieveManagedConnection();
		try {
			return wmc.adapterCheckValue(serviceName, resourceDomainName, values, testValue);
		} catch (AdapterConnectionException ace) {
			resetConnectionNoErrors(alc, ace);
			throw ace;
		} finally {
			// close the connection for normal return and exceptions
			closeListenerConnection(alc);
		}
	}
   
   /**
    * Handles a recoverable exception.  This connected listener base class
    * resets the connection and calls the base class.
    */
   @Override
   public void handleRecoverableException(Throwable t) throws DetailedException {
		// reset the current connection
		resetConnectionNoErrors(getRuntimeConnection(), t);
		super.handleRecoverableException(t);
   }
   
   /**
	 * @exclude
	 * Releases the runtime connection, then runs the base class cleanup.
	 */
	@Override
	protected void cleanup() {
	
	   // close the connection
		ARTListenerConnection runtimeConnection = getRuntimeConnection();
		if (runtimeConnection != null) {
			try {
				runtimeConnection.releaseConnection();
			} catch (DetailedException de) {
				ErrorManager.put(de, _listenerNodeName.getFullName());
			} catch (Throwable t) {
				DetailedException dex = new DetailedException(115,
				                                            3202,
				                                            new String[] {_listenerNodeName.getFullName(), t.getMessage()},
				                                            "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",
				                                            t);
				ErrorManager.put(dex, _listenerNodeName.getFullName());
				if (t instanceof Error)
					throw (Error) t;
			}
		}	
	
		// base class cleanup call
		super.cleanup();
	}
	
	/**
	* @exclude
	*/
	@Override
	protected NotificationResults processNotification(WmListenerNotification notif, Object data)
			throws ResourceException {
		
		// allow the notification to access a managed connection if it wants one and the runtime
		// has started one.
		if (notif instanceof WmRequiresConnection) {
			((WmRequiresConnection)notif).useConnection(retrieveConnection());
		}
		return super.processNotification(notif, data);
	}

	@Override
	public final void notifyEvent(int eventType) throws DetailedException {

		ARTJLog.logDebugPlus(1, 3703, 115,
			new String[] {(_listenerNodeName == null ? "???" : _listenerNodeName.toString()), 
			              Integer.toString(eventType)});

		// open a special notification connection
		ARTListenerConnection alc = null;
		String callbackName = null;
		WmManagedConnection wmc = null;
		
		// only the shutdown event is handled
        if(eventType!=6)
				return;
				
		// get a connection for the listener for event notification
		try {
			checkTransaction();
			alc = new ARTListenerConnection(_listenerNodeName);
			alc.beginTransaction();
			wmc = alc.retrieveManagedConnection();
		} catch (Throwable t) {
			ARTJLog.logWarning(3716, 115,
			                   new String[] {_listenerNodeName.getFullName(), t.toString()});
			alc = null; // eat the notification
		}
		
		try {
			switch (eventType) {
				case 0:
					callbackName = "updateCallback";
					logCallback(callbackName);
					break;
				case 1:
					callbackName = "deleteCallback";
					logCallback(callbackName);
					break;
				case 2:
					callbackName = "initCallback";
					logCallback(callbackName);
					break;	
				case 3:
					callbackName = "startupCallback";
					logCallback(callbackName);
					break;	
				case 4:
					callbackName = "enableCallback";
					logCallback(callbackName);
					break;	
				case 5:
					callbackName = "disableCallback";
					logCallback(callbackName);
					break;	
				case 6:
					callbackName = "shutdownCallback";
					logCallback(callbackName);
					shutdownCallBack(wmc);
					break;		
				default:
		         throw makeDetailedException(3207, "" + eventType);
			}
		} catch (Throwable t) {
			if (t instanceof DetailedException)
				throw (DetailedException) t;
			if (t instanceof AdapterConnectionException) {
				resetConnectionNoErrors(alc, t);
				alc = null;
			}
			throw makeDetailedException(3238,
			                                              callbackName, _listenerNodeName.getFullName(), t);
		} finally {
			if (alc != null) {
					try {
						alc.releaseConnection();
					} catch (Throwable t) {
						throw makeDetailedException(3202,
							_listenerNodeName.getFullName(), t.toString(), t);
					}
			}
		}

	}
	/*
	* @exclude
	*/
	public void shutdownCallBack(WmManagedConnection wmc)
	throws ResourceException {
		logDebugPlusNamed(3701, "shutdownCallback");
	}
	
	
	/*
	* Overrides the base class beginTransaction to perform the operation using the currently managed
	* connection.  
	*/
	@Override
	protected void beginTransaction() throws ResourceException  {
		try {
			getRuntimeConnection().beginTransaction();
		} catch (ResourceException re) {
			throw re;
		} catch (ISRuntimeException ire) {
         throw ire;
		} catch (Throwable t) {
			throw makeDetailedException(3262,
		                                              _listenerNodeName.getFullName(), t);
		}
	}
	/*
	* checkTransaction: rolls back a transaction left open on this thread
	*/
	@Override
	protected void checkTransaction() throws ResourceException {
            // only check if JTA is available
            TransactionManager tm = AdapterRuntimeGlobals.getTransactionManager();

            if (tm != null)
            {
                    Transaction tran = null;

			try	{
                 tran = tm.getTransaction();
			} catch	(SystemException ex) {
				throw makeDetailedException(
							3213,
							_listenerNodeName.getFullName(), ex.getMessage(), ex);
			}

			if (tran != null) {
				try	{
					tm.rollback();
					DetailedException dex = makeDetailedException(
							3211,
							_listenerNodeName.getFullName());
						ErrorManager.put(dex, _listenerNodeName.getFullName());
				 } catch (Throwable t) {
					throw makeDetailedException(
							3212,
							_listenerNodeName.getFullName(),
							t.getMessage(), t);
				 }
			}
		  }
	}

/**
* Overrides the base class commit to perform the operation using the currently managed
* connection.  
*/
	@Override
	protected void commit() throws ResourceException  {
		try {
			 getRuntimeConnection().commit();
		} catch (ISRuntimeException ire) {
         throw ire;
      } catch (Throwable t) {
         throw makeDetailedException(3260,
                         _listenerNodeName.getFullName(), t);
      }
	}

	/**
	* Overrides the base class rollback to perform the operation using the currently managed
	* connection.  
	*/
	@Override
	protected void rollback() throws ResourceException {
		try {
			getRuntimeConnection().rollback();
		} catch (SystemException se) {
			throw makeDetailedException(3252,
								_listenerNodeName.getFullName(), se.getMessage(), se);
		}
	}
	
}
