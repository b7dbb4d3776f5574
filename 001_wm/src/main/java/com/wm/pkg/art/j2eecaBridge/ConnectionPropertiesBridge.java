package com.wm.pkg.art.j2eecaBridge;

import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.lang.ns.NSRecord;
import com.wm.pkg.art.error.DetailedException;

import javax.resource.cci.ConnectionFactory;
import javax.resource.spi.ManagedConnectionFactory;

/**
 * Interface used to get and set Connection Properties.
 *
 */
public interface ConnectionPropertiesBridge {

   /**
    * Generic function to return the current set of properties for
    * a Connection. This interface returns the properties as a
    * <code>NSRecord</code> object.
    *
    * @param namespace Connection namespace.
    * @param factory Managed Connection Factory.
    * @return A record describing the connection properties.
    * @throws DetailedException  if error occurs.
    */
   NSRecord getConnectionPropertiesRecord(Namespace namespace,
    ManagedConnectionFactory factory)
    throws DetailedException;

   /**
    * Generic function to return the current set of properties for
    * a Connection. This interface returns an IData object that holds
    * the properties. The IData should contain the JavaBeans style properties.
    *
    * @param factory Connection factory.
    * @return The connection properties as name,value pairs.
    * @throws DetailedException if error occurs
    */
   IData getConnectionProperties(ConnectionFactory factory)
    throws DetailedException;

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
   void setConnectionProperties(String connectionName,
    IData properties,
    ConnectionFactory factory)
    throws DetailedException;

   /**
    * Generic function to return the current set of properties for
    * a Connection. This interface returns an IData object that holds
    * the properties. The IData should contain the JavaBeans style properties.
    *
    * @param factory Managed connection factory.
    * @return The connection properties as name,value pairs.
    * @throws DetailedException  if error occurs.
    */
   IData getConnectionProperties(ManagedConnectionFactory factory)
    throws DetailedException;

   /**
    * Generic function to set the set of properties for a Connection. This
    * interface passes in the properties as an IData object holding
    * name,value pairs. The IData holds JavaBeans style properties.
    *
    * @param connectionName Connection name.
    * @param properties Properties.
    * @param factory Managed Connection Factory.
    * @throws DetailedException  if error occurs.
    */
   void setConnectionProperties(String connectionName,
    IData properties,
    ManagedConnectionFactory factory)
    throws DetailedException;

}
