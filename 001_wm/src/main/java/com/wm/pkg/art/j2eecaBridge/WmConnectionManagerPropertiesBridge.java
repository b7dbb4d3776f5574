package com.wm.pkg.art.j2eecaBridge;

import com.wm.adk.error.AdapterConnectionException;
import com.wm.app.b2b.server.ISRuntimeException;
import com.wm.app.b2b.server.jca.ConnectionManagerProperties;
import com.wm.app.b2b.server.jca.WmConnectionManager;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.pkg.art.AdapterRuntimeGlobals;
import com.wm.pkg.art.error.DetailedException;
import com.wm.pkg.art.error.DetailedSystemException;
import com.wm.pkg.art.error.ErrorManager;
import com.wm.util.JournalLogger;

import java.util.Locale;

import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnectionFactory;
import javax.security.auth.Subject;

/**
 * Connection Manager Properties bridge for the WmConnectionManager.
 *
 */
public class WmConnectionManagerPropertiesBridge
    implements ConnectionManagerPropertiesBridge {

     /**
      * getPropertyDisplayNameKey
      * <p>
      * <pre>
      * This method should derive the key that will be used to look up the
      * property's name in the UI resource bundle.
      *
      * By default, the format of the key will be:
      *
      *  "WmConnectionManager.<propertyname>.displayName"
      *
      * so, for example, a property named poolable will have a
      * display name lookup resolve against the key:
      *
      *  WmConnectionManager.poolable.displayName
      * </pre>
      * @param property Name of the property for which display name key must be derived
      * @return The display name key.
      */
    private String getPropertyDisplayNameKey(String property) {

        return "WmConnectionManager." + property + ".displayName";
    }

     /**
      * getPropertyDescriptionKey.
      * <pre>
      * This method should derive the key that will be used to look up the
      * property's description in the UI resource bundle.
      *
      * By default, the format of the key will be:
      *   "WmConnectionManager.<propertyname>.description"
      *
      * so, for example, a property named minimumPoolSize will have a description
      * lookup resolve against the key:
      *
      *  WmConnectionManager.minimumPoolSize.description
      *</pre>
      * @param property Name of the property for which description key must be derived
      * @return a java.lang.String.
      */
    private String getPropertyDescriptionKey(String property) {

        return "WmConnectionManager." + property + ".description";
    }


    /**
     * getManagerPropertiesDescriptor
     * <p>
     * Get the Connection Manager Properties Descriptors
     *
     * @param l Locale to use for display in the UI etc
     * @return An array of ConnectionManagerPropertyDescriptor objects describing
     *         the properties for the Connection Manager
     * @throws DetailedException  If an error occurs
     */
    @Override
    public ConnectionManagerPropertyDescriptor[] getManagerPropertiesDescriptor(
        Locale l)
        throws DetailedException {

        ConnectionManagerPropertyDescriptor[] propertyDescriptors =
            new ConnectionManagerPropertyDescriptor[8];
        int index = 0;

        // Poolable
        ConnectionManagerPropertyDescriptor d = new ConnectionManagerPropertyDescriptor();
        String propertyName = "poolable";

        d.setName(propertyName);

        d.setDisplayName(
            AdapterRuntimeGlobals.UI_RESOURCE_MANAGER.getStringResource(
                getPropertyDisplayNameKey(propertyName),
                l));

        d.setDescription(
            AdapterRuntimeGlobals.UI_RESOURCE_MANAGER.getStringResource(
                getPropertyDescriptionKey(propertyName),
                l));

        d.setRequired(true);
        d.setType("Boolean");
        d.setDefaultValue("true");

        // Assign to array of property descriptors
        propertyDescriptors[index++] = d;

        // Minimum Pool Size
        d = new ConnectionManagerPropertyDescriptor();
        propertyName = "minimumPoolSize";

        d.setName(propertyName);

        d.setDisplayName(
            AdapterRuntimeGlobals.UI_RESOURCE_MANAGER.getStringResource(
                getPropertyDisplayNameKey(propertyName),
                l));

        d.setDescription(
            AdapterRuntimeGlobals.UI_RESOURCE_MANAGER.getStringResource(
                getPropertyDescriptionKey(propertyName),
                l));

        d.setRequired(false);
        d.setType("Integer");
        d.setDefaultValue("1");

        // Assign to array of property descriptors
        propertyDescriptors[index++] = d;

        // Maximum Pool Size
        d = new ConnectionManagerPropertyDescriptor();
        propertyName = "maximumPoolSize";

        d.setName(propertyName);

        d.setDisplayName(
            AdapterRuntimeGlobals.UI_RESOURCE_MANAGER.getStringResource(
                getPropertyDisplayNameKey(propertyName),
                l));

        d.setDescription(
            AdapterRuntimeGlobals.UI_RESOURCE_MANAGER.getStringResource(
                getPropertyDescriptionKey(propertyName),
                l));

        d.setRequired(false);
        d.setType("Integer");
        d.setDefaultValue("10");

        // Assign to array of property descriptors
        propertyDescriptors[index++] = d;

        // Pool Increment Size
        d = new ConnectionManagerPropertyDescriptor();
        propertyName = "poolIncrementSize";

        d.setName(propertyName);

        d.setDisplayName(
            AdapterRuntimeGlobals.UI_RESOURCE_MANAGER.getStringResource(
                getPropertyDisplayNameKey(propertyName),
                l));

        d.setDescription(
            AdapterRuntimeGlobals.UI_RESOURCE_MANAGER.getStringResource(
                getPropertyDescriptionKey(propertyName),
                l));

        d.setRequired(false);
        d.setType("Integer");
        d.setDefaultValue("1");

        // Assign to array of property descriptors
        propertyDescriptors[index++] = d;

        // Blocking Timeout
        d = new ConnectionManagerPropertyDescriptor();
        propertyName = "blockingTimeout";

        d.setName(propertyName);

        d.setDisplayName(
            AdapterRuntimeGlobals.UI_RESOURCE_MANAGER.getStringResource(
                getPropertyDisplayNameKey(propertyName),
                l));

        d.setDescription(
            AdapterRuntimeGlobals.UI_RESOURCE_MANAGER.getStringResource(
                getPropertyDescriptionKey(propertyName),
                l));

        d.setRequired(false);
        d.setType("Integer");
        d.setDefaultValue("1000");

        // Assign to array of property descriptors
        propertyDescriptors[index++] = d;

        // Expire Timeout
        d = new ConnectionManagerPropertyDescriptor();
        propertyName = "expireTimeout";

        d.setName(propertyName);

        d.setDisplayName(
            AdapterRuntimeGlobals.UI_RESOURCE_MANAGER.getStringResource(
                getPropertyDisplayNameKey(propertyName),
                l));

        d.setDescription(
            AdapterRuntimeGlobals.UI_RESOURCE_MANAGER.getStringResource(
                getPropertyDescriptionKey(propertyName),
                l));

        d.setRequired(false);
        d.setType("Integer");
        d.setDefaultValue("1000");

        // Assign to array of property descriptors
        propertyDescriptors[index++] = d;

        // Add a key for retry count
        d = new ConnectionManagerPropertyDescriptor();
        propertyName = "startupRetryCount";

        d.setName(propertyName);

        d.setDisplayName(
            AdapterRuntimeGlobals.UI_RESOURCE_MANAGER.getStringResource(
                getPropertyDisplayNameKey(propertyName),
                l));

        d.setDescription(
            AdapterRuntimeGlobals.UI_RESOURCE_MANAGER.getStringResource(
                getPropertyDescriptionKey(propertyName),
                l));

        d.setRequired(true);
        d.setType("Integer");
        d.setDefaultValue(Integer.toString(0));

        // Assign to array of property descriptors
        propertyDescriptors[index++] = d;

        // Add a key for retry backoff time
        d = new ConnectionManagerPropertyDescriptor();
        propertyName = "startupBackoffSecs";

        d.setName(propertyName);

        d.setDisplayName(
            AdapterRuntimeGlobals.UI_RESOURCE_MANAGER.getStringResource(
                getPropertyDisplayNameKey(propertyName),
                l));

        d.setDescription(
            AdapterRuntimeGlobals.UI_RESOURCE_MANAGER.getStringResource(
                getPropertyDescriptionKey(propertyName),
                l));

        d.setRequired(true);
        d.setType("Integer");
        d.setDefaultValue(Integer.toString(10));

        // Assign to array of property descriptors
        propertyDescriptors[index++] = d;

        return propertyDescriptors;
    }

    /**
     * setManagerProperties
     * <p>
     * Set the Connection Manager Properties There are several standard
     * properties that should be defined. - poolable - if the connector supports
     * connection pooling. - minimumPoolSize - if the connector supports
     * connection pooling. - maximumPoolSize - if the connector supports
     * connection pooling. - poolIncrementSize - if the connector supports
     * connection pooling. - blockingTimeout - if the connector supports
     * connection pooling. - expireTimeout - if the connector supports
     * connection pooling. These properties should be defined in the
     * passed-in IData.
     *
     * @param properties A collection of the above properties
     * @param cmgr Connection Manager
     * @param factory Instance of the managed connection factory
     * @param subject Subject
     * @param cxRequestInfo Instance of the Connection request Info
     * @throws com.wm.pkg.art.error.DetailedException  in case of error
     */
    @Override
    public void setManagerProperties(
        IData properties,
        ConnectionManager cmgr,
        ManagedConnectionFactory factory,
        Subject subject,
        ConnectionRequestInfo cxRequestInfo)
        throws DetailedException {

    try {

        ((WmConnectionManager)cmgr).setConfiguration(
                createConnectionManagerProperties(properties),
                factory,
                subject,
                cxRequestInfo);
    }

    // Handle ISRuntimeExceptions first
    catch (ISRuntimeException ie) {
        throw ie;
    }

    catch (AdapterConnectionException ae) {
    throw new DetailedSystemException(
        118,
        5036,
        null,
        "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",
        ae);
    }
    catch (Throwable t) {
    throw new DetailedException(
        118,
        5036,
        null,
        "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",
        IDataFactory.create(
            new Object[][] {
                {"connectionManagerProperties",
                 properties}}),
        t);
    }
    }

    /**
     * Convert the given IData pool properties to a ConnectionManagerProperties
     * object. A null IData yields non-poolable properties.
     *
     * @param properties Incoming IData pool properties
     * @return A ConnectionManagerProperties object loaded with the
     *         appropriate contents.
     * @throws com.wm.pkg.art.error.DetailedException if an error occurs.
     */
    protected ConnectionManagerProperties createConnectionManagerProperties(
        IData properties)
        throws DetailedException {

        ConnectionManagerProperties p = null;

        if(properties == null) {
            p = new ConnectionManagerProperties(IDataFactory.create(
                new Object[][] {
                {"poolable",  "false"}}));
        }
        else {
            p = new ConnectionManagerProperties(properties);
        }

        if(JournalLogger.isLogEnabledDebugPlus(
            1, 0, 118)) {
            JournalLogger.logDebugPlus(
                1, 5517, 118,
                p.getAsData());

        }

        return p;
    }

    /**
     * Method validateProperties.
     *
     * @param properties Incoming IData pool properties
     * @return The validated IData.
     * @throws com.wm.pkg.art.error.DetailedException Any errors or validation thrown in the process.
     */
    @Override
    public IData validateProperties(IData properties)
        throws DetailedException {

      if (properties == null) {
         throw new DetailedException(118,
          5023,
          null,
          "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",
          IDataFactory.create(new Object[][] {
          {"connectionManagerProperties", properties}}),
          null);
      }

      IDataCursor c = properties.getCursor();

      // We need to see if the value of the poolable parameter within the
      // properties is not null, has a value of 'true' or 'false' and
      // if the value isn't then we need to throw an exception.
      String poolableString = IDataUtil.getString(c,
                                  "poolable");

      if (poolableString == null) {

         c.destroy();
         throw new DetailedException(118,
          5061,
          null,
          "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",
          IDataFactory.create(new Object[][] {
          {"connectionManagerProperties", properties}}),
          null);
      }

      if (poolableString.equals("false")) {
         c.destroy();
         return IDataFactory.create(new Object[][] {
          {"poolable",  "false"}});
      }
      else if (poolableString.equals("true")) {
         c.destroy();
         return properties;
      }

      c.destroy();

      throw new DetailedException(118,
          5061,
          null,
          "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",
          IDataFactory.create(new Object[][] {
          {"connectionManagerProperties", properties}}),
          null);
    }



   /**
    * Method getConnectionState - returns the state of the connection pool.
    *
    * @param mgr Connection Manager
    * @return State of the Connection .
    * @throws com.wm.pkg.art.error.DetailedException if something wrong.
    */
   @Override
   public int getConnectionState(ConnectionManager mgr)
       throws DetailedException {

       int state = ((WmConnectionManager)mgr).getState();

       // translate the connection manager state into a pool state
       switch (state) {
           case 1:
               return 2;

           case 2:
               return 1;

           case 3:
               return 0;

           default:
               return -1;
       }
   }

   /**
    * setConnectionState.
    *
    * @param state State.
    * @param cmgr Connection Manager.
    * @param properties Connection manager properties.
    * @param factory  Connection factory.
    * @param subject The subject.
    * @param cxRequestInfo Connection request information.
    * @throws com.wm.pkg.art.error.DetailedException if errors occur.
    */
   @Override
   public void setConnectionState(int state,
                        ConnectionManager cmgr,
                        IData properties,
                        ManagedConnectionFactory factory,
                        Subject subject,
                        ConnectionRequestInfo cxRequestInfo)
       throws DetailedException {

       // 0: disable immediately, 1: disable gracefully, 2: enable
       switch(state) {
           case 0:

               try {
                   ((com.wm.app.b2b.server.jca.WmConnectionManager)cmgr).
                       shutdown(true);
               }
               catch(Throwable t) {
                   ErrorManager.put(t);
               }

               break;

           case 1:

               try {
                   ((WmConnectionManager)cmgr).
                       shutdown(false);
               }
               catch(Throwable t) {
                   ErrorManager.put(t);
               }

               break;

           case 2:

               try {
                  setManagerProperties(
                      properties, cmgr, factory, subject, cxRequestInfo);
               }
               catch(ISRuntimeException ire) {
                  throw new DetailedException(
                     118,
                     5036,
                     null,
                     "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",
                     ire);
               }

               break;

           default:
       }
   }


    /**
     * getHits.
     *
     * @param mgr Connection Manager.
     * @return Hits.
     */
    @Override
    public long getHits(ConnectionManager mgr) {

        return ((WmConnectionManager)mgr).getHits();
    }

    /**
     * getMisses.
     *
     * @param mgr Connection Manager.
     * @return Misses.
     */
    @Override
    public long getMisses(ConnectionManager mgr) {

        return ((WmConnectionManager)mgr).getMisses();
   }


    /**
     * getBusyConnections.
     *
     * @param mgr Connection Manager.
     * @return Busy Connections.
     */
    @Override
    public int getBusyConnections(ConnectionManager mgr) {

        return ((WmConnectionManager)mgr).getBusyConnections();
   }

    /**
     * getFreeConnections.
     *
     * @param mgr Connection Manager.
     * @return Free Connections.
     */
    @Override
    public int getFreeConnections(ConnectionManager mgr) {

        return ((WmConnectionManager)mgr).getFreeConnections();
   }

    /**
     * getTotalConnections.
     *
     * @param mgr Connection Manager.
     * @return Total Connections.
     */
    @Override
    public int getTotalConnections(ConnectionManager mgr) {

        return ((WmConnectionManager)mgr).getTotalConnections();
   }


    /**
     * getStatistics.
     *
     * @param mgr Connection Manager.
     * @return Statistics.
     */
    @Override
    public IData getStatistics(ConnectionManager mgr) {

        WmConnectionManager cmgr = (WmConnectionManager)mgr;
        int totalConnections = cmgr.getTotalConnections();
        int busyConnections = cmgr.getBusyConnections();
        int freeConnections = cmgr.getFreeConnections();
        IData detailedStatistics = cmgr.getAllStatistics();

        //Extract the Pool Statistics and Properties from this IData
        IData poolStats = null;
        IData poolProps = null;

        IDataCursor c = detailedStatistics.getCursor();

        if (c.first()) {
            do {
                String key = c.getKey();

                if (key.equals("PoolStatistics")) {
                    poolStats = (IData) c.getValue();
                }
                else  {
                if (key.equals("PoolProperties")) {
                    poolProps = (IData) c.getValue();
                }
            }
            } while(c.next());
        }

        c.destroy();

        long misses = cmgr.getMisses();
        long hits = cmgr.getHits();

          return IDataFactory.create(
        new Object[][]{
            {"ConnectionManagerID",
          ((Object)mgr).toString()},

            {"TotalConnections",
          String.valueOf(totalConnections)},

            {"TotalBusyConnections",
          String.valueOf(busyConnections)},

            {"TotalFreeConnections",
          String.valueOf(freeConnections)},

            {"TotalHits",
          String.valueOf(hits)},

            {"TotalMisses",
          String.valueOf(misses)},

            {"DetailedPoolStatistics",
          poolStats},

            {"PoolProperties",
          poolProps}
        });
    }

    /**
     * queryConnectionState
     * Query the connection states.
     *
     * @param mgr Connection Manager.
     * @return Connection state.
     */
   @Override
   public IData queryConnectionState(ConnectionManager mgr) {

      WmConnectionManager cmgr = (WmConnectionManager)mgr;
      int connectionState = -1;
      boolean hasError = false;

      // translate the connection manager state into a pool state;
      // state 4 is reported as enabled with an error
      switch(cmgr.queryConnectionState())    {

         case 4: {
            connectionState = 2;
            hasError = true;
            break;
         }

         case 1:  {
            connectionState = 2;
            break;
         }

         case 0: {
            connectionState = 3;
            break;
         }

         case 2:  {
            connectionState = 1;
            break;
         }

         case 3: {
            connectionState = 0;
            break;
         }

         default: {
            connectionState = -1;
            break;
         }
      }

      return IDataFactory.create(
         new Object[][]{
            {"ConnectionManagerID",
          ((Object)mgr).toString()},
            {"PoolState",
          new Integer(connectionState)},
            {"hasError", new Boolean(hasError)},
            {"lastErrorTime",
         new Long(cmgr.getLastErrorTime())}
            });
   }

    /**
     * setPoolOnCommitProperty.
     *
     * @param mgr Connection Manager.
     * @param val Value.
     */
    public void setPoolOnCommitProperty(ConnectionManager mgr, boolean val) {

        ((WmConnectionManager)mgr).getConfiguration().setPoolOnCommit(val);
    }

    /**
     * getPoolOnCommitProperty.
     *
     * @param mgr Connection Manager.
     * @return Pool On Commit.
     */
    public boolean getPoolOnCommitProperty(ConnectionManager mgr) {

        return ((WmConnectionManager)mgr).getConfiguration().
               getPoolOnCommit();
    }
}
