package com.wm.adk.cci.connection;

import com.wm.adk.ADKGLOBAL;
import com.wm.adk.cci.interaction.WmAdapterService;
import com.wm.adk.cci.record.WmRecord;
import com.wm.adk.connection.WmManagedConnection;
import com.wm.adk.error.AdapterException;
import com.wm.data.IData;

import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.ConnectionMetaData;
import javax.resource.cci.Interaction;
import javax.resource.cci.InteractionSpec;
import javax.resource.cci.LocalTransaction;
import javax.resource.cci.Record;
import javax.resource.cci.ResultSetInfo;
import javax.resource.cci.ResourceWarning;

/**
 * The application-level connection handle of a <code>WmManagedConnection</code>.
 * <p>
 * Its interactions run <code>WmAdapterService</code> templates on the managed
 * connection; closing it hands the managed connection back to the pool.
 */
public class WmConnection
    implements Connection
{
    /** The managed connection this handle belongs to. */
    private WmManagedConnection _managedConnection = null;

    private volatile boolean _closed = false;

    private volatile boolean _invalid = false;

    /**
     * Creates a handle; the managed connection associates itself with it.
     */
    public WmConnection()
    {
    }

    /**
     * @param managedConnection the managed connection this handle belongs to
     */
    public void setManagedConnection(WmManagedConnection managedConnection)
    {
        _managedConnection = managedConnection;
    }

    /**
     * @return the managed connection this handle belongs to
     */
    public WmManagedConnection getManagedConnection()
    {
        return _managedConnection;
    }

    /**
     * Creates an interaction that runs adapter services on this connection.
     *
     * @return a new interaction
     * @throws ResourceException if the handle is closed
     */
    public Interaction createInteraction()
        throws ResourceException
    {
        checkOpen();
        return new WmInteraction(this);
    }

    /**
     * Returns the local transaction of the managed connection.
     *
     * @return the local transaction
     * @throws ResourceException if the handle is closed or the connection does not
     *         support local transactions
     */
    public LocalTransaction getLocalTransaction()
        throws ResourceException
    {
        checkOpen();
        final javax.resource.spi.LocalTransaction tx = _managedConnection.getLocalTransaction();
        if (tx == null) {
            throw new NotSupportedException(
                _managedConnection.getClass().getName() + ".getLocalTransaction()");
        }
        return new LocalTransaction() {
            public void begin() throws ResourceException { tx.begin(); }
            public void commit() throws ResourceException { tx.commit(); }
            public void rollback() throws ResourceException { tx.rollback(); }
        };
    }

    /**
     * @return the connection metadata of the managed connection (may be null)
     * @throws ResourceException if the handle is closed
     */
    public ConnectionMetaData getMetaData()
        throws ResourceException
    {
        checkOpen();
        return _managedConnection.getConnectionMetaData();
    }

    /**
     * Result sets are not supported.
     *
     * @throws NotSupportedException always
     */
    public ResultSetInfo getResultSetInfo()
        throws ResourceException
    {
        throw new NotSupportedException(getClass().getName() + ".getResultSetInfo()");
    }

    /**
     * Closes the handle: the managed connection is told, which fires the
     * connection-closed event that hands it back to the pool. Closing a closed
     * handle does nothing.
     *
     * @throws ResourceException never thrown here; declared by the CCI contract
     */
    public void close()
        throws ResourceException
    {
        WmManagedConnection mc;
        synchronized (this) {
            if (_closed) {
                return;
            }
            _closed = true;
            mc = _managedConnection;
        }
        if (mc != null) {
            mc.processConnectionHandleCloseEvent(this);
        }
    }

    /**
     * Marks the handle closed without telling the managed connection (used by
     * the managed connection when it is cleaned up or destroyed).
     */
    public void setClosed()
    {
        _closed = true;
    }

    /**
     * @return true if the handle is closed
     */
    public boolean isClosed()
    {
        return _closed;
    }

    /**
     * Marks the handle invalid: a connection error made it unusable.
     */
    public void setInvalidate()
    {
        _invalid = true;
    }

    /**
     * @return true if a connection error made the handle unusable
     */
    public boolean isInvalid()
    {
        return _invalid;
    }

    /**
     * @return true if the handle is still the active handle of its managed connection
     */
    public boolean isActive()
    {
        WmManagedConnection mc = _managedConnection;
        return mc != null && mc.retrieveAssociatedConn() == this;
    }

    private void checkOpen()
        throws ResourceException
    {
        if (_closed || _managedConnection == null) {
            throw new javax.resource.spi.IllegalStateException("The connection handle is closed");
        }
    }


    /**
     * Interaction over a <code>WmConnection</code>: runs a
     * <code>WmAdapterService</code> on the connection's managed connection.
     */
    private static class WmInteraction
        implements Interaction
    {
        private final WmConnection _connection;

        WmInteraction(WmConnection connection)
        {
            _connection = connection;
        }

        public Connection getConnection()
        {
            return _connection;
        }

        public void close()
        {
        }

        /**
         * Runs the adapter service with the input record on the managed connection.
         *
         * @param spec a <code>WmAdapterService</code>
         * @param input the input record (a <code>WmRecord</code> or an <code>IData</code>)
         * @return the output record of the service
         * @throws ResourceException the service's error, or if the spec or record
         *         is not supported or the connection is closed
         */
        public Record execute(InteractionSpec spec, Record input)
            throws ResourceException
        {
            _connection.checkOpen();
            if (!(spec instanceof WmAdapterService)) {
                throw new NotSupportedException(
                    (spec == null ? "null" : spec.getClass().getName()) + " is not a WmAdapterService");
            }
            WmRecord record;
            if (input == null || input instanceof WmRecord) {
                record = (WmRecord) input;
            } else if (input instanceof IData) {
                record = new WmRecord(input.getRecordName(), input.getRecordShortDescription(), (IData) input);
            } else {
                throw new NotSupportedException(input.getClass().getName() + " is not a WmRecord");
            }
            return ((WmAdapterService) spec).execute(_connection.getManagedConnection(), record);
        }

        /**
         * Not supported: adapter services return their output record.
         *
         * @throws AdapterException always (114.601)
         */
        public boolean execute(InteractionSpec spec, Record input, Record output)
            throws ResourceException
        {
            throw new AdapterException(ADKGLOBAL.ERROR_RESOURCE_BUNDLE_MGR, "114.601",
                new String[] { spec == null ? "null" : spec.getClass().getName() }, null, null);
        }

        public ResourceWarning getWarnings()
        {
            return null;
        }

        public void clearWarnings()
        {
        }
    }
}
