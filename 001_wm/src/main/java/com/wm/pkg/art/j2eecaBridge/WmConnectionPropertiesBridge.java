package com.wm.pkg.art.j2eecaBridge;

import com.wm.adk.cci.connection.WmConnectionFactory;
import com.wm.adk.connection.WmManagedConnectionFactory;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.lang.ns.NSRecord;
import com.wm.pkg.art.error.DetailedException;
import com.wm.pkg.art.util.ClassHelper;
import com.wm.pkg.art.util.ServiceHelper;

import javax.resource.cci.ConnectionFactory;
import javax.resource.spi.ManagedConnectionFactory;

/**
 * The class <code> WmConnectionPropertiesBridge</code>, uses the built-in
 * ClassHelper method that reads the JavaBeans-style properties exposed
 * by the WmManagedConnectionFactory.
 *
 */
public class WmConnectionPropertiesBridge implements ConnectionPropertiesBridge {

    /**
     * Generic function to return the current set of properties for
     * a Connection. This interface returns the properties as a
     * <code>NSRecord</code> object.
     *
     * @param namespace  Connection namespace.
     * @param factory Managed Connection Factory.
     * @return A record describing the connection properties, or null if the
     *         factory is not a WmManagedConnectionFactory.
     * @throws DetailedException  on error.
     */
    @Override
    public NSRecord getConnectionPropertiesRecord(
        Namespace namespace,
        ManagedConnectionFactory factory)
    throws DetailedException {

        if (factory instanceof WmManagedConnectionFactory) {

            NSRecord record = ServiceHelper.createRecordFromBean(
                            factory,
                            namespace,
                            "connectionProperties", 0,
                            true, false, WmManagedConnectionFactory.class);

            return record;
        }

        return null;
    }


    /**
     * Generic function to return the current set of properties for
     * a Connection. This interface returns an IData object that holds
     * the JavaBeans style properties.
     *
     * @param factory Managed connection factory.
     * @return The connection properties as name,value pairs, or null.
     * @throws DetailedException on error.
     */
    @Override
    public IData getConnectionProperties(
        ManagedConnectionFactory factory)
    throws DetailedException {

        if (factory instanceof WmManagedConnectionFactory) {

            return ClassHelper.javaBeanPropertiesToData(factory,
                        WmManagedConnectionFactory.class);
        }

        return null;
    }

    /**
     * Generic function to set the set of properties for a Connection. This
     * interface passes in the properties as an IData object holding
     * name,value pairs. The IData holds JavaBeans style properties.
     *
     * @param connectionName Connection name.
     * @param properties  Connection properties.
     * @param factory Managed Connection Factory.
     * @throws DetailedException on error.
     */
    @Override
    public void setConnectionProperties(
        String connectionName,
        IData properties,
        ManagedConnectionFactory factory)
    throws DetailedException {

        if ((factory instanceof WmManagedConnectionFactory)
            && (properties != null)) {

            //Set the properties...
            ClassHelper.setDataNodeProperties(factory, properties);

            //Set the node name...
            ((WmManagedConnectionFactory)factory).setNodeName(connectionName);
        }

        //Else do nothing/ignore
    }

    /**
     * Generic function to return the current set of properties for
     * a Connection. This interface returns an IData object that holds
     * the JavaBeans style properties.
     *
     * @param factory Connection factory.
     * @return The connection properties as name,value pairs, or null.
     * @throws DetailedException if error occurs
     */
    @Override
    public IData getConnectionProperties(
        ConnectionFactory factory)
    throws DetailedException {

        if (factory instanceof WmConnectionFactory) {

            return getConnectionProperties(
                        ((WmConnectionFactory)factory).
                        getManagedConnectionFactory());
        }

        return null;
    }

    /**
     * Generic function to set the set of properties for a Connection. This
     * interface passes in the properties as an IData object holding
     * name,value pairs. The IData holds JavaBeans style properties.
     *
     * @param connectionName Connection name.
     * @param properties Connection properties.
     * @param factory Connection factory.
     * @throws DetailedException if error occurs
     */
    @Override
    public void setConnectionProperties(
        String connectionName,
        IData properties,
        ConnectionFactory factory)
    throws DetailedException {

        if (factory instanceof WmConnectionFactory) {

            setConnectionProperties(connectionName,
                        properties,
                        ((WmConnectionFactory)factory).
                        getManagedConnectionFactory());
        }

        //Else do nothing/ignore
    }
}
