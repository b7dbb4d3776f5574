package com.wm.adk.connection;

import com.wm.adk.ADKGLOBAL;
import com.wm.adk.cci.connection.WmConnection;
import com.wm.adk.error.AdapterException;
import com.wm.adk.metadata.ResourceDomainDataProvider;
import com.wm.adk.metadata.ResourceDomainValues;
import com.wm.adk.metadata.WmAdapterAccess;

import java.io.PrintWriter;
import java.util.ArrayList;

import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.cci.ConnectionMetaData;
import javax.resource.spi.ConnectionEvent;
import javax.resource.spi.ConnectionEventListener;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.LocalTransaction;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionMetaData;
import javax.security.auth.Subject;
import javax.transaction.xa.XAResource;

public abstract class WmManagedConnection
    implements ManagedConnection,
	       ResourceDomainDataProvider
{
    // Fields
    //

    /** Display name of this ManagedConnection. */
    private String _loggableName;

    /** WmManagedConnectionFactory. */
    protected WmManagedConnectionFactory _factory = null;

    /** Current active WmConnection. */
    protected WmConnection _activeConnectionHandle = null;

    /** Registered ConnectionEventListeners. */
    protected ArrayList _connectionEventListeners = new ArrayList();

    /** PrintWriter for tracing & debugging. */
    protected PrintWriter _logWriter = null;

    /** Lock for synchronizing ConnectionHandle -  explicit close / cleanup. */
    private static Object _connectionHandleLock = new Object();


    // Public methods
    //

    /**
     * Return the display name for logging and tracing purposes.
     *
     * @return A no-empty String is expected.
     */
    public String getLoggableName() {
	return _loggableName;
    }

    /**
     *  Set the display name for logging and tracing purposes.
     *
     * @param id The loggable name.
     */
    void setLoggableName(String id) {
	this._loggableName = id;
    }


    /**
     * Return the ConnectionMetaData instance.
     *
     * @return Always null.
     */
    public ConnectionMetaData getConnectionMetaData()
    {
	return null;
    }


    /**
     * Return the ManagedConnectionMetaData instance.
     *
     * @return Always null.
     */
    public ManagedConnectionMetaData getMetaData()
    {
	return null;
    }


    /**
     * Creates a new connection handle for the underlying physical connection
     * represented by the ManagedConnection instance.
     *
     * @param subject Security context as JAAS subject.
     * @param cxRequestInfo ConnectionRequestInfo instance.
     * @return Connection instance.
     * @throws ResourceException Generic exception.
     */
    public Object getConnection(Subject subject, 
				ConnectionRequestInfo cxRequestInfo) 
	throws ResourceException 
    { 
        if (setupRequiredBeforeConnectionUse(subject, cxRequestInfo)) {
	    synchronized (this) {
		setupConnectionBeforeUse(subject, cxRequestInfo);
	    }
        }

        WmConnection connectionHandle = null;

	synchronized (_connectionHandleLock) {
            if (_activeConnectionHandle != null) {
                throw new AdapterException(ADKGLOBAL.ERROR_RESOURCE_BUNDLE_MGR, "114.502", null, null, null);
            } else {
                connectionHandle = new WmConnection();
                associateConnection((Object)connectionHandle);
            }
        }

        return (Object)connectionHandle;
    }


    /**
     * Used by the container to change the association of an
     * application level connection handle with a ManagedConneciton instance.
     *
     * @param connection Application-level connection handle.
     * @throws ResourceException Generic exception.
     */
    public void associateConnection(Object connection)
	throws ResourceException
    {
	WmConnection c = (WmConnection)connection;

	// Set the WmManagedConnection.
        c.setManagedConnection(this);

	// Register c as the active connection handle.
	synchronized (_connectionHandleLock) {
            _activeConnectionHandle = c;
        }
    }


    /**
     * Retrieve the registered connectionHandle associated with this 
     * ManagedConnection.
     *
     * @return WmConnection instance.
     */    
    public final WmConnection retrieveAssociatedConn() 
    {
	synchronized (_connectionHandleLock) {
            return _activeConnectionHandle;
        }
    }


    /**
     * This method can be called by ConnectionHandle.close() implementations
     * to notify the underlying ManagedConnection
     *
     * @param connectionHandle ConnectionHandle that is being closed.
     */
    public void processConnectionHandleCloseEvent(WmConnection connectionHandle) 
    { 
        // Set the associated connection handle to null
        synchronized (_connectionHandleLock) {
            _activeConnectionHandle = null;
        }

        // fire Connection closed event
        ConnectionEvent event = 
	    ConnectionEventManager.createEvent(this,
					       ConnectionEvent.CONNECTION_CLOSED,
					       connectionHandle);
        fireConnectionEvent(event);
    }


    /**
     * Requests the application server to clean-up ManagedConnection
     * instance involved. 
     * 
     * @throws ResourceException Generic exception.
     */
    public void cleanup() 
	throws ResourceException 
    { 
	// Null out the association between the PhysicalConnection and the 
	// current Connection Handle, if necessary
	synchronized (_connectionHandleLock) {
            if (_activeConnectionHandle != null) {
                // mark the connection handle as closed
                ((WmConnection)_activeConnectionHandle).setClosed();

                // NULL the currently registered connection handle
                _activeConnectionHandle = null;
            }
        }

        // Ask the underlying connection to cleanup any resources
        // If the resource adapter does not need to cleanup after
        // use of a connection then the ManagedConnection
        // should override the cleanupRequiredAfterConnectionUse method 
        // in order to just return false.
        //
        if (cleanupRequiredAfterConnectionUse()) {
	    synchronized (this) {
		cleanupConnectionAfterUse();
	    }
        }
    }


    /**
     * Destroys the physical connection, cleaning up resources and then
     * delegating to the destroyConnection method to close any connections
     * to the EIS.
     */
    public void destroy() 
	throws ResourceException 
    {
        if (_activeConnectionHandle != null) {
            // sets the associated ConnectionHandle to Closed
            _activeConnectionHandle.setClosed();

            // reset _connectionHandle to null
    	    synchronized (_connectionHandleLock) {
                _activeConnectionHandle = null;
            }
        }

	synchronized (this) {
	    destroyConnection();
	}
    }


    /**
     * Local transactions are not supported.
     *
     * @return never returns normally.
     * @throws ResourceException always a NotSupportedException.
     */
    public LocalTransaction getLocalTransaction() 
	throws ResourceException 
    {
	throw new NotSupportedException(getClass().getName() +
		                                       ".getLocalTransaction()");
    }

    /**
     * XA resources are not supported.
     *
     * @return never returns normally.
     * @throws ResourceException always a NotSupportedException.
     */
    public XAResource getXAResource() 
	throws ResourceException 
    {
	throw new NotSupportedException(getClass().getName() +
	                                               ".getXAResource()");
    }


    /**
     * Adds a connection event listener to the ManagedConnection instance.
     *
     * @param listener New ConnectionEventListener instance to be added..
     */
    public void addConnectionEventListener(ConnectionEventListener listener)
    {
        if (listener == null) {
            return;
        }
	synchronized (_connectionEventListeners) {
            if (!_connectionEventListeners.contains(listener)) {
                _connectionEventListeners.add(listener);
            }
        }
    }


    /**
     * Removes a connection event listener from the ManagedConnection.
     *
     * @param listener ConnectionEventListener instance to be removed..
     */
    public void removeConnectionEventListener(ConnectionEventListener listener)
    {
        if (listener == null) {
            return;
        }
	synchronized (_connectionEventListeners) {
            _connectionEventListeners.remove(listener);
        }
    }


    /**
     * Notifies the registered ConnectionEventListeners about an event.
     * 
     * @param event Event instance representing the event.
     */
    public void fireConnectionEvent(ConnectionEvent event)
    {
        if (event == null) {
            return;
        }
        Object [] listeners = null;
        int listenerCount = -1;

        synchronized (_connectionEventListeners) {
            listeners = _connectionEventListeners.toArray();
        }
        if ((listeners == null) || ((listenerCount = listeners.length) == 0)) {
            return;
        }

        switch (event.getId()) {
          case ConnectionEvent.CONNECTION_CLOSED:
	      synchronized (_connectionEventListeners) {
                  for (int i=0; i < listenerCount; i++) {
                      ((ConnectionEventListener)listeners[i]).connectionClosed(event);
                      // automatically remove the listener
                      removeConnectionEventListener((ConnectionEventListener)listeners[i]);
                  }
              }
	      break;

          case ConnectionEvent.LOCAL_TRANSACTION_STARTED:
	      for (int i=0; i < listenerCount; i++) {
		  ((ConnectionEventListener)listeners[i]).localTransactionStarted(event);
              }
	      break;

          case ConnectionEvent.LOCAL_TRANSACTION_COMMITTED:
	      for (int i=0; i < listenerCount; i++) {
		  ((ConnectionEventListener)listeners[i]).localTransactionCommitted(event);
	      }
	      break;

          case ConnectionEvent.LOCAL_TRANSACTION_ROLLEDBACK:
	      for (int i=0; i < listenerCount; i++) {
		  ((ConnectionEventListener)listeners[i]).localTransactionRolledback(event);
              }
	      break;

          case ConnectionEvent.CONNECTION_ERROR_OCCURRED:
	      for (int i=0; i < listenerCount; i++) {
		  ((ConnectionEventListener)listeners[i]).connectionErrorOccurred(event);
              }
	      break;

          default:
	      return;
        }
        listeners = null;
    }


    /**
     * Used by the container to set the log writer for this ManagedConnection
     * instance.
     *
     * @param writer PrintWriter.
     */
    public void setLogWriter(PrintWriter writer)
    {
	this._logWriter = writer;
    }


    /**
     * Get the log writer for this ManagedConnection instance.
     *
     * <p>The log writer is a character output stream to which
     * logging and tracing messages for this ManagedConnection
     * instance are printed.
     * 
     * @return Log writer associated with this ManagedConnection instance.
     */    
    public PrintWriter getLogWriter()
    {
	return this._logWriter;
    }


    /**
     * Set this ManagedConnection's ManagedConnectionFactory.
     *
     * @param factory ManagedConnectionFactory instance.
     */
    public void setFactory(WmManagedConnectionFactory factory)
    {
	this._factory = factory;
    }


    /**
     * Get this ManagedConnection's ManagedConnectionFactory.
     *
     * @return ManagedConnectionFactory instance.
     */
    public WmManagedConnectionFactory getFactory()
    {
	return this._factory;
    }


    // App Server ADK methods
    //

    /**
     * Determines if the subclass initializeConnection() method must be called 
     * before this ManagedConnection can be used.
     *
     * @return Does this ManagedConnection need initialization
     *         before use.
     */
    protected boolean initializationRequired() 
    {
        return false;
    }

    /**
     * Initialize this connection so that it is ready to be used
     *
     * @param  subject         The Subject on behalf of which this connection
     *                         is being initialized.
     * @param  cxRequestInfo   The ConnectionRequestInfo instance.
     *
     * @exception ResourceException  A generic exception.
     */
    protected void initializeConnection(Subject subject,
                                        ConnectionRequestInfo cxRequestInfo)
        throws ResourceException
    { }


    /**
     * Determines if this ManagedConnection instance needs to be
     * setup for a new ConnectionHandle before it can be re-used.
     * <p>
     * The WmManagedConnection implementation of this method returns false.
     * The use of this ManagedConnection's setupConnectionBeforeUse method is 
     * optional.
     *
     * @return Whether setupConnectionBeforeUse must be called.
     */
    protected boolean setupRequiredBeforeConnectionUse(Subject subject,
                                                       ConnectionRequestInfo cxRequestInfo)
    {
        return false;
    }


    /**
     * Setup ManagedConnection so that it is ready to be re-used.
     * <p>
     * The WmManagedConnection implementation of this method should be overridden
     * by child classes for additional ManagedConnectionFactory-specific
     * setup functionality.
     *
     * @param  subject         The Subject on behalf of which this connection
     *                         is being setup.
     * @param  cxRequestInfo   The ConnectionRequestInfo instance.
     * @exception ResourceException  A generic exception.
     */
    protected void setupConnectionBeforeUse(Subject subject,
					    ConnectionRequestInfo cxRequestInfo)
    	throws ResourceException
    { }


    /**
     * Determines if the subclass cleanupConnectionAfterUse() method must be 
     * called before the ManagedConnection can be placed back into the pool.
     *
     * @return Does this ManagedConnection need cleanup
     *         before re-use.
     */
    protected boolean cleanupRequiredAfterConnectionUse() 
    {
        return false;
    }


    /**
     * Cleanup Connection so that it is ready to be returned to the pool.
     * <p>
     * The WmManagedConnection implementation of this method should be overridden
     * by child classes for additional ManagedConnectionFactory-specific
     * cleanup functionality.
     * 
     * @throws ResourceException  A generic exception.
     */
    protected void cleanupConnectionAfterUse()
    	throws ResourceException
    { }


    /**
     * Destroys the underlying physical connection.
     *
     * @throws ResourceException  A generic exception.
     */
    protected abstract void destroyConnection()
    	throws ResourceException;


    /**
     * Determines whether the Subject and ConnectionRequestInfo instance
     * match this ManagedConnection.
     *
     * @param  subject  Subject instance.
     * @param  cxRequestInfo  ConnectionRequestInfo instance.
     * @return Whether this ManagedConnection matches the 
     *         Subject and ConnectionRequestInfo instance.
     */
    protected boolean connectionMatches(Subject subject, 
					ConnectionRequestInfo cxRequestInfo) 
    {
        // Subject and ConnectionRequestInfo information are not handled
        // here, so this matching always returns true.
        // 
        return true;
    }


    // ResourceDomainDataProvider methods
    //

    /**
     * Register the resource domain information with the given
     * WmAdapterAccess.
     */
    public abstract void registerResourceDomain(WmAdapterAccess wmAdapterAccess)
	throws AdapterException;

    /**
     * Returns the ResourceDomainValues object the names 
     * the lookupName has within the domainName
     * using the object's input keys.
     */
    public abstract ResourceDomainValues[] adapterResourceDomainLookup(String domainName,
						 String lookupName,
						 String keys[][])
	throws AdapterException;

    /**
     * Returns the Boolean object to indicate whether or 
     * not the lookupName has within the domainName
     * using the object's input keys having the desired value.
     */
    public abstract Boolean adapterCheckValue(String domainName,
			       String lookupName,
			       String keys[][],
			       String lookupValue)
	throws AdapterException;
}
