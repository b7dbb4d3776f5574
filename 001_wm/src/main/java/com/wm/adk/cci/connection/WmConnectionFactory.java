package com.wm.adk.cci.connection;

import com.wm.adk.ADKGLOBAL;
import com.wm.adk.cci.record.WmRecordFactory;
import com.wm.adk.connection.WmManagedConnectionFactory;
import com.wm.adk.error.AdapterException;

import javax.naming.Reference;
import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.ConnectionFactory;
import javax.resource.cci.ConnectionSpec;
import javax.resource.cci.RecordFactory;
import javax.resource.cci.ResourceAdapterMetaData;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnectionFactory;

/**
 * CCI connection factory bound to a connection manager (the pool) and a
 * <code>WmManagedConnectionFactory</code>: connections are allocated from the pool.
 */
public class WmConnectionFactory
    implements ConnectionFactory
{
    private transient ConnectionManager _connectionManager = null;

    private transient WmManagedConnectionFactory _managedConnectionFactory = null;

    private Reference _reference = null;

    public WmConnectionFactory()
    {
    }

    /**
     * @param connectionManager the connection manager that allocates the connections
     */
    public void setConnectionManager(ConnectionManager connectionManager)
    {
        _connectionManager = connectionManager;
    }

    /**
     * @param managedConnectionFactory the factory of the managed connections
     */
    public void setManagedConnectionFactory(WmManagedConnectionFactory managedConnectionFactory)
    {
        _managedConnectionFactory = managedConnectionFactory;
    }

    /**
     * @return the factory of the managed connections
     */
    public ManagedConnectionFactory getManagedConnectionFactory()
    {
        return _managedConnectionFactory;
    }

    /**
     * Gets a connection with the default settings of the managed connection factory.
     *
     * @return a <code>WmConnection</code>
     * @throws ResourceException if the pool cannot give a connection
     */
    public Connection getConnection()
        throws ResourceException
    {
        return getConnection(null);
    }

    /**
     * Gets a connection from the connection manager; the spec is turned into a
     * connection request by the managed connection factory.
     *
     * @param spec the connection spec, or null
     * @return a <code>WmConnection</code>
     * @throws ResourceException if the pool cannot give a connection (114.600 if
     *         there is no connection manager)
     */
    public Connection getConnection(ConnectionSpec spec)
        throws ResourceException
    {
        if (_connectionManager == null || _managedConnectionFactory == null) {
            throw new AdapterException(ADKGLOBAL.ERROR_RESOURCE_BUNDLE_MGR, "114.600", null, null, null);
        }
        ConnectionRequestInfo cri = null;
        if (spec != null) {
            cri = _managedConnectionFactory.getConnectionRequestInfo(spec);
        }
        return (Connection) _connectionManager.allocateConnection(_managedConnectionFactory, cri);
    }

    /**
     * @return a factory of <code>WmRecord</code>s
     */
    public RecordFactory getRecordFactory()
        throws ResourceException
    {
        return new WmRecordFactory();
    }

    /**
     * The adapter metadata is provided by the managed connection factory, not here.
     *
     * @return null
     */
    public ResourceAdapterMetaData getMetaData()
        throws ResourceException
    {
        return null;
    }

    public void setReference(Reference reference)
    {
        _reference = reference;
    }

    public Reference getReference()
    {
        return _reference;
    }
}
