package com.wm.pkg.art.ns;

import com.wm.app.b2b.server.PackageManager;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ns.NSPluginNodeFactory;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.pkg.art.AdapterRuntimeGlobals;
import com.wm.pkg.art.error.DetailedException;
import com.wm.pkg.art.error.ErrorManager;
import com.wm.pkg.art.ism.ISMNodeManager;
import com.wm.pkg.art.util.ServerUtils;
import com.wm.pkg.art.util.StringUtil;
import com.wm.util.JournalLogger;
import com.wm.util.Values;

import java.util.Locale;

/**
 * This class provides the IS namespace plugin factory implementation for the "ConnectionData"
 * namespace object type.
 */
public class ConnectionDataNodeFactory implements NSPluginNodeFactory {
    /** UI Resource Bundle lookup key for the NS "ConnectionData" display name */
    private static final String displayNameKey = "ConnectionData.displayName";
    /** UI Resource Bundle lookup key for the NS "ConnectionData" display info */
    private static final String displayInfoKey = "ConnectionData.displayInfo";

    /** 
     * Creates a new ConnectionData NS node factory
     */
    public ConnectionDataNodeFactory() {
    }

    /** 
     * Get the supported Namespace object type 
     * 
     * @return the supported Namespace object type 
     */
    @Override
    public String getNSType() {
        return "ConnectionData";
    }

    /**
     * Get the display name for the ConnectionData type 
     * 
     * @param l the Locale
     * 
     * @return the display name for the ConnectionData type 
     */
    @Override
    public String getDisplayName(Locale l) {
        return AdapterRuntimeGlobals.UI_RESOURCE_MANAGER.getStringResource(displayNameKey, l);
    }

    /**
     * Get the display info for the ConnectionData type 
     * 
     * @param l the Locale
     * 
     * @return the display info for the ConnectionData type 
     */
    @Override
    public String getDisplayInfo(Locale l) {
        return AdapterRuntimeGlobals.UI_RESOURCE_MANAGER.getStringResource(displayInfoKey, l);
    }

    /**
     * Creates a ConnectionDataNode from the specified Values instance, transforming
     * its version if needed and clearing its ConnectionResource.
     *
     * @param pkg the package to which this node will belong
     * @param name the fully-qualified name of the NS node
     * @param nodeDef the definition that will fill out the body of this NS node
     * 
     * @return NSNode an updated ConnectionDataNode instance 
     */
    @Override
    public NSNode createFromNodeDef(com.wm.app.b2b.server.Package pkg, NSName name, Values nodeDef) {
        // what we should do, then, is instantiate our NS node...
        ConnectionDataNode n = new ConnectionDataNode(Namespace.current(),pkg,name);

        // ...set its values...
        if(nodeDef != null) n.setValues(nodeDef);

        //...set the NSName...
        n.setNSName(name);
            
        // ...invoke the node transformer...
        try {
            int toVersion = ServerUtils.getDefaultConnectionNodeVersion();
            if (n.get_nodeVersion() != toVersion && !PackageManager.isOffline()) {
                transformConnection(n, n.get_nodeVersion(), toVersion);
            }
        } catch (DetailedException de) {
            JournalLogger.logError(5080, 118, name.getFullName());
            if (!PackageManager.isOffline()) ErrorManager.put(de);
        }

        // ...explicitly clear the ConnectionResource instance...
        ConnectionResource resource = n.getConnectionResource();
        synchronized (resource) {
            n.setError(null);
            resource.clearResource();
            resource.setState(0);
        }

        // ...set the internal action source...
        n.setActionSource(1);

        // ...then ship it back.
        return (n);
    }

    /**
     * Transforms ConnectinData node's version
     * throws DetailedException in case of an error
     */
    public static void transformConnection(ConnectionDataNode cdn, int fromVersion, int toVersion) throws DetailedException
    {
        IData idata = cdn.getConnectionProperties();
        String[] passwordFields = cdn.get_xformFields();
        if (fromVersion == 1 && 
            toVersion == 2) {
            for (int i=0; i<passwordFields.length; i++) {
                String encodedPassword = IDataUtil.getString(idata.getCursor(), passwordFields[i]);
                String decodedPassword = StringUtil.decString(encodedPassword);

                StringUtil.putInPassman(passwordFields[i] + "." + cdn.getNodeName(), decodedPassword);
                IDataUtil.put(idata.getCursor(), passwordFields[i], passwordFields[i] + "." + cdn.getNodeName()); // pass the key to the passman 
            }
            // new version info
            cdn.set_NodeVersion(toVersion);
            JournalLogger.logDebugPlus(1, 5081, 118, new String[]{cdn.getNodeName(), fromVersion + "", toVersion + ""});
            ARTNSNodeUtil.saveNode(cdn);
            JournalLogger.logDebugPlus(1, 5082, 118, new String[]{cdn.getNodeName(), fromVersion + "", toVersion + ""});
        }
        else if (fromVersion == 2 &&
                 toVersion == 1) {
            String[] passwordHandles = new String[passwordFields.length];
            for (int i=0; i<passwordFields.length; i++) {
                // passman handle
                String passwordHandle = IDataUtil.getString(idata.getCursor(), passwordFields[i]);
                passwordHandles[i] = passwordHandle;
                // get password as a plain text
                String passwordAsPlainText = StringUtil.getFromPassman( passwordHandle );
                // encode password
                String encodedPassword = StringUtil.encString(passwordAsPlainText);
                IDataUtil.put(idata.getCursor(), passwordFields[i], encodedPassword); // pass encoded password
            }
            // new version info
            cdn.set_NodeVersion(toVersion);
            JournalLogger.logDebugPlus(1, 5081, 118, new String[]{cdn.getNodeName(), fromVersion + "", toVersion + ""});
            ARTNSNodeUtil.saveNode(cdn);
            JournalLogger.logDebugPlus(1, 5082, 118, new String[]{cdn.getNodeName(), fromVersion + "", toVersion + ""});
            // remove entries from passman
            for (int i=0; i<passwordHandles.length; i++) {
                StringUtil.removeFromPassman( passwordHandles[i] );
            } 
        }
    }

    /**
     * This helper function constructs a ConnectionData node in the given package,
     * leaves it disabled with a cleared ConnectionResource, and creates it as a new node.
     *
     * @param name the fully-qualified name of the ConnectionData (its NS node name)
     * @param packageName the package into which this service will deploy
     * @param adapterTypeName the type of the adapter for this connection
     * @param connectionFactoryTypeName the fully-qualified class of the JCA ManagedConnectionFactory
     * @param connectionProperties the native properties for this connection
     * @param tsfmFields the properties that have secure transformation
     * @param connectionManagerProperties the native ConnectionManager configuration
     *	properties for this connection
    */
    public static void createNode(
            String name,
            String packageName,
            String adapterTypeName,
            String connectionFactoryTypeName,
            IData connectionProperties,
            String[] tsfmFields,
            IData connectionManagerProperties
        ) throws DetailedException {
        // validate the full name...
        String error = NSName.validateName(name);
        if(error != null) {
            DetailedException de = new DetailedException(
                118,
                5013,
                new String[] { (name == null ? "<???>" : name) },
                "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",
                null,
                null);
            de.setNodeName(name);
            throw(de);
        }

        // ...verify that the package is valid...
        com.wm.app.b2b.server.Package pkg = PackageManager.getPackage(packageName);
        if(pkg == null) {
            DetailedException de = new DetailedException(
                118,
                5030,
                new String[] {
                    (name),
                    (packageName == null ? "<???>" : packageName) },
                "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",
                null,
                null);
            de.setNodeName(name);
            throw(de);
        }

        // ...validate the ConnectionManager settings...
        validateConnectionManagerSettings(connectionManagerProperties);

        // ...then set up the node..
        NSName nodeNSName = NSName.create(name);
        ConnectionDataNode n = new ConnectionDataNode(Namespace.current(),pkg,nodeNSName);
        n.set_NodeVersion(ServerUtils.getDefaultConnectionNodeVersion());
        n.setAdapterTypeName(adapterTypeName);
        n.setConnectionFactoryTypeName(connectionFactoryTypeName);
        n.setConnectionProperties(connectionProperties,tsfmFields);
        n.setConnectionManagerProperties(connectionManagerProperties);

        // ...leave the connection disabled...
        n.setEnabled(false);

        // explicitly clear the ConnectionResource instance...
        ConnectionResource resource = n.getConnectionResource();
        n.setError(null);
        resource.clearResource();
        resource.setState(0);

        // ...set the internal action source...
        n.setActionSource(2);

        // ...then create the node.
        ARTNSNodeUtil.createNewNode(n);
    }

    /**
     * This method updates the properties associated with a ConnectionData
     * and restores them correctly if it fails.
     * 
     * @param name Name of the connection node
     * @param connectionProperties the native properties for this connection
     * @param tsfmFields the properties that have secure transformation
     * @param connectionManagerProperties the native ConnectionManager configuration
     * 	properties for this connection
     * 
     * @throws DetailedException
     */
    public static void updateNode(
            String name,
            IData connectionProperties,
            String[] tsfmFields,
            IData connectionManagerProperties
        ) throws DetailedException {
        // retrieve the ConnectionDataNode from the node name...
        ConnectionDataNode cdn = ConnectionDataNodeManager.getConnectionDataNode(name);

        // ...grab the resource...
        ConnectionResource resource = cdn.getConnectionResource();

        // ...validate the ConnectionManager properties...
        validateConnectionManagerSettings(connectionManagerProperties);

        // ...track what has been changed so it can be rolled back...
        boolean setConnFactory = false;
        IData oldProps = null;

        // grab the monitor...
        synchronized(resource) {
            try {
                // check to make sure the connection is actually disabled...
                if(!resource.isDisabledState()) {
                    DetailedException de = new DetailedException(
                        118,
                        5027,
                        new String[] { name },
                        "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",
                        IDataFactory.create(
                            new Object[][] {
                                { "connectionProperties", connectionProperties },
                                { "connectionManagerProperties", connectionManagerProperties } } ),
                        null);
                    de.setNodeName(name);
                    throw(de);
                }

                // ...grab the old properties...
                oldProps = cdn.getConnectionProperties();

                // ...try to set the new ConnectionFactory properties...
                ConnectionDataNodeManager.configureManagedConnectionFactoryInstance(
                    name,
                    connectionProperties,
                    resource.getManagedConnectionFactory()
                );
                setConnFactory = true;

                // ...notify listeners, then apply the new settings...
                ConnectionDataNodeManager.getManager().notifyEvent(cdn, 0);

                cdn.setConnectionProperties(connectionProperties,tsfmFields);
                cdn.setConnectionManagerProperties(connectionManagerProperties);

                // ...then save the node...
                ARTNSNodeUtil.saveNode(cdn);
            } catch (DetailedException de) {
                // ...reset the connection if need be...
                if(setConnFactory)
                    ConnectionDataNodeManager.configureManagedConnectionFactoryInstance(
                        name,
                        oldProps,
                        resource.getManagedConnectionFactory()
                    );

                // ...then rethrow the DetailedException
                de.setNodeName(name);
                cdn.setError(de);
                throw(de);
            }
        }
    }

    /**
     * This method calls the wm.server.ns:deleteNode service to delete a node
     */
    public static void deleteNode(String name) throws DetailedException {
        // retrieve the ConnectionDataNode from the node name...
        ConnectionDataNode cdn = ConnectionDataNodeManager.getConnectionDataNode(name);

        try {
            // ...grab the node's ConnectionResource instance...
            ConnectionResource resource = cdn.getConnectionResource();
            NSName nodeNameNS;

            // make sure no other operation is done to the resource while deleting the node
            synchronized (resource) {
                // ...get the node's NS name...
                nodeNameNS = cdn.getNSName();

                cdn.setActionSource(2);

                // ...get the node's package...
                com.wm.app.b2b.server.Package pkg = (com.wm.app.b2b.server.Package) cdn.getPackage();

                // ...invoke the wm.server.ns:deleteNode service to remove it...
                IData iData = IDataFactory.create();
                ValuesEmulator.put(iData, "node_nsName", name);
                ValuesEmulator.put(iData, "node_pkg", pkg.getName());
                Service.doInvoke(NSName.create("wm.server.ns:deleteNode"), iData);

                // if anything was previously stored in the password manager, remove it
                String[] xformFields = cdn.get_xformFields();
                if (cdn.get_nodeVersion() == 2) {
                    for (int i=0; i<xformFields.length; i++) {
                        StringUtil.removeFromPassman(xformFields[i] + "." + name);
                    }
                }

                // ...delete the node's description from the package store explicitly.
                pkg.getStore().deleteDescription(nodeNameNS);
            } // synchronized resource

            // Notify the listeners that the connection was deleted
            ConnectionDataNodeManager.getManager().notifyEvent(cdn, 1);

            // also rebuild the ISM graph
            ISMNodeManager.statusChange(nodeNameNS.getFullName(), 0, 1);
        } catch (Throwable t) {
            // Wrap any failure in a DetailedException
            DetailedException de = new DetailedException(
                    118,
                    5031,
                    new String[] { name.toString() },
                    "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",
                    null,
                    t);
            de.setNodeName(name);
            cdn.setError(de);
            throw(de);
        }
    }

    /**
     * Verifies that the IData it is passed matches that documented for 
     * the ConnectionManager configuration properties.
     * 
     * @param mgrSettings IData
     * @throws DetailedException
     */
    public static void validateConnectionManagerSettings(IData mgrSettings) throws DetailedException {
        // retrieve the IData cursor...
        IDataCursor c = mgrSettings.getCursor();
        try {
            // ...get and validate the "poolable" parameter...
            String key = "poolable";
            String val = IDataUtil.getString(c,key);
            if(!val.equalsIgnoreCase("true") && !val.equalsIgnoreCase("false")) {
                throw(new DetailedException(
                    114,
                    84,
                    new String[] { val, key },
                    "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle"));
            }

            // ...if we have a poolable connection, then validate a bunch of other stuff...
            if (val.equalsIgnoreCase("true")) {
            	// ...get and validate the "minimumPoolSize" parameter...
                key = "minimumPoolSize";
                val = IDataUtil.getString(c,key);
                Throwable t = null;
                int minPoolSize = -1;
                try {
                    minPoolSize = Integer.parseInt(val);
                } catch (Throwable th) {
                    t = th;
                }

                if (t != null || minPoolSize < 0) {
                    throw(new DetailedException(
                        114,
                        84,
                        new String[] { val, key },
                        "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle"));
                }

                // ...validate the "maximumPoolSize" parameter...
                key= "maximumPoolSize";
                val = IDataUtil.getString(c,key);
                t = null;
                int maxPoolSize = -1;
                try {
                    maxPoolSize = Integer.parseInt(val);
                } catch (Throwable th) {
                    t = th;
                }

                if (t != null || maxPoolSize < 1) {
                    throw(new DetailedException(
                        114,
                        84,
                        new String[] { val, key },
                        "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle"));
                }

                // ...compare the maximum and minimum numbers...
                if (maxPoolSize < minPoolSize) {
                    throw(new DetailedException(
                        118,
                        5078,
                        "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle"));
                }

                // ...validate the "increment" parameter...
                key = "poolIncrementSize";
                val = IDataUtil.getString(c,key);
                t = null;
                int poolIncrementSize = -1;
                try {
                    poolIncrementSize = Integer.parseInt(val);
                } catch (Throwable th) {
                    t = th;
                }

                if (t != null || poolIncrementSize < 1) {
                    throw(new DetailedException(
                        114,
                        84,
                        new String[] { val, key },
                        "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle"));
                }

                // ...validate the "blockingTimeout" parameter...
                key = "blockingTimeout";
                val = IDataUtil.getString(c,key);
                t = null;
                int blockingTimeout = -1;
                try {
                    blockingTimeout = Integer.parseInt(val);
                } catch (Throwable th) {
                    t = th;
                }

                if (t != null || blockingTimeout < 0) {
                    throw(new DetailedException(
                        114,
                        84,
                        new String[] { val, key },
                        "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle"));
                }

                // ...validate the "expireTimeout" parameter (only needs to be an integer)...
                key = "expireTimeout";
                val = IDataUtil.getString(c,key);
                t = null;
                try {
                    Integer.parseInt(val);
                } catch (Throwable th) {
                    t = th;
                }

                if (t != null) {
                    throw(new DetailedException(
                        114,
                        84,
                        new String[] { val, key },
                        "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle"));
                }
                
                // ...validate the "startupRetryCount" parameter...
                key = "startupRetryCount";
                val = IDataUtil.getString(c,key);
                t = null;
                int startupRetryCount = -1;
                try {
                    startupRetryCount = Integer.parseInt(val);
                } catch (Throwable th) {
                    t = th;
                }

                if (t != null || startupRetryCount < 0) {
                    throw(new DetailedException(
                        114,
                        84,
                        new String[] { val, key },
                        "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle"));
                }

                 // ...validate the "startupBackoffSecs" parameter...
                key = "startupBackoffSecs";
                val = IDataUtil.getString(c,key);
                t = null;
                int startupBackoffSec = -1;
                try {
                    startupBackoffSec = Integer.parseInt(val);
                } catch (Throwable th) {
                    t = th;
                }

                if (t != null || startupBackoffSec < 0) {
                    throw(new DetailedException(
                        114,
                        84,
                        new String[] { val, key },
                        "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle"));
                }
            }
        } finally {
            // ...done with this...
            c.destroy();
        }
    }
}
