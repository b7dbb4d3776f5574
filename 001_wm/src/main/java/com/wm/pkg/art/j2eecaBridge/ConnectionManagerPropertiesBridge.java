package com.wm.pkg.art.j2eecaBridge;

import com.wm.data.IData;
import com.wm.pkg.art.error.DetailedException;

import java.util.Locale;

import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnectionFactory;
import javax.security.auth.Subject;

/**
 * Interface used to expose the connection manager pooling attributes defined
 * by the connector implementation in a generic way.
 * <p>
 * It is used to
 *  a) determine which properties the connection manager exposes, and
 *  b) update these properties on the connection manager.
 * <p>
 * In addition, this interface can be used to query the connection manager
 * for statistics and state.
 *
 */
public interface ConnectionManagerPropertiesBridge {

   /**
    * Get the Connection Manager Properties Descriptor.
    * <p>
    * This should return an array of property descriptors that can be used for
    * displaying and/or setting pooling attributes of the connection manager.
    *
    * @param locale The locale in effect.
    * @return An array of property descriptors describing the property
    * attributes exposed by the connection manager.
    * @throws DetailedException if an error occurs
    */
   ConnectionManagerPropertyDescriptor[] getManagerPropertiesDescriptor(
    Locale locale)
    throws DetailedException;

   /**
    * Set the Connection Manager Properties on the connection manager object.
    * <p>
    * Set the pooling attributes on the connection manager object.
    *
    * @param properties The properties to set.
    * @param cmgr The connection manager object.
    * @param factory The managed connection factory object.
    * @param subject The subject.
    * @param cxRequestInfo Connection request information.
    * @throws DetailedException if an error occurs.
    */
   void setManagerProperties(IData properties,
    ConnectionManager cmgr,
    ManagedConnectionFactory factory,
    Subject subject,
    ConnectionRequestInfo cxRequestInfo)
    throws DetailedException;

   /**
    * Validate the connection manager properties.
    *
    * @param properties Properties to validate.
    * @throws DetailedException if an error occurs.
    * @return The validated properties.
    */
   IData validateProperties(IData properties)
    throws DetailedException;

   /**
    * Get the current state of the Adapter.
    * @param mgr the connection manager object.
    * @return State Value.
    * @throws DetailedException if an error occurs.
    */
   int getConnectionState(ConnectionManager mgr)
    throws DetailedException;

   /**
    * Set the state of the Adapter. It handles the following states:
    * SHUTDOWN_IMMEDIATELY, SHUTDOWN_GRACEFULLY and ENABLED
    * for disabling and enabling the connection pool.
    * @param state State.
    * @param mgr Connection objects.
    * @param properties Connection manager properties (if the state variable is set to PS_ENABLED.
    * @param factory Connection factories.
    * @param subject The subject.
    * @param cxRequestInfo Connection request information.
    * @throws DetailedException if an error occurs.
    */
   void setConnectionState(int state,
    ConnectionManager mgr,
    IData properties,
    ManagedConnectionFactory factory,
    Subject subject,
    ConnectionRequestInfo cxRequestInfo)
    throws DetailedException;

   /**
    * Get the number of hits for the CM.
    *
    * @param mgr the connection manager object.
    * @return A 8 byte Long.
    */
   long getHits(ConnectionManager mgr);

   /**
    * Get the number of misses for the CM.
    *
    * @param mgr the connection manager object.
    * @return A 8 byte Long.
    */
   long getMisses(ConnectionManager mgr);

   /**
    * Get the number of busy connections i.e number of connections
    * taken from the CM.
    *
    * @param mgr the connection manager object.
    * @return a 4 byte int.
    */
   int getBusyConnections(ConnectionManager mgr);

   /**
    * Get the number of free connections i.e number of connections
    * returned to the CM.
    *
    * @param mgr the connection manager object.
    * @return a 4 byte int.
    */
   int getFreeConnections(ConnectionManager mgr);

   /**
    * Get the total number of free and busy  connections .
    *
    * @param mgr the connection manager object.
    * @return a 4 byte int.
    */
   int getTotalConnections(ConnectionManager mgr);

   /**
    * Get the  connection statistics.
    *
    * @param mgr the connection manager object .
    * @return the statistics as an IData.
    */
   IData getStatistics(ConnectionManager mgr);

   /**
    * Query the connection manager states.
    *
    * @param mgr the connection manager object .
    * @return the connection state as an IData.
    */
   IData queryConnectionState(ConnectionManager mgr);
}
