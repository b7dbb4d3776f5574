package com.wm.pkg.art.ns;

import com.wm.adk.error.AdapterConnectionException;
import com.wm.app.b2b.server.ISRuntimeException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSType;
import com.wm.lang.ns.Namespace;
import com.wm.pkg.art.AdapterRuntimeGlobals;
import com.wm.pkg.art.admin.ARTAdmin;
import com.wm.pkg.art.deployment.AdapterType;
import com.wm.pkg.art.deployment.AdapterTypeManager;
import com.wm.pkg.art.error.DetailedException;
import com.wm.pkg.art.error.ErrorManager;
import com.wm.pkg.art.ism.ISMNodeManager;
import com.wm.pkg.art.j2eecaBridge.ConnectionManagerPropertiesBridge;
import com.wm.pkg.art.log.ARTJLog;
import com.wm.pkg.art.util.StringUtil;
import com.wm.util.Config;
import com.wm.util.JournalLogger;
import com.wm.util.Values;

import java.lang.ref.SoftReference;

import javax.resource.ResourceException;
import javax.resource.cci.ConnectionFactory;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionFactory;

/**
 * Namespace node representing a set of metadata required to create a connection resource instance.
 * The following elements are persisted for a connection node.
 * <pre>
 *   connectionNodeVersion         Integer
 *   adapterTypeName               String
 *   connectionFactoryTypeName     String
 *   connectionProperties          IData
 *   connectionManagerProperties   IData
 *   connectionEnabled             String
 *   xflds                         String[]
 *
 * adapterTypeName : the Adapter Type name of the adapter the connection node belongs to.
 *
 * connectionFactoryTypeName : the connection factory type of the connection.
 *
 * connectionProperties : IData pairs of the form: {key=Port, value=21},
 *                        {key=User, value=me}, {key=Password, value=null}
 *
 * connectionManagerProperties : connection manager properties in IData pairs,
 *                               including the startup retry count and backoff.
 *
 * connectionEnabled : "true" or "false"
 *
 * xflds : a list of element names (passwords) in the connectionProperties IData
 *         that are encrypted when stored and decrypted when read.
 * </pre>
 **/
public class ConnectionDataNode extends ARTNSNode {
    // from unknown source
    public static final int ACTION_FROM_UNKNOWN = 0;
    // from server start up
    public static final int ACTION_FROM_SERVER = 1;
    // from IRT start up
    public static final int ACTION_FROM_IRT = 2;

    /**
     * These defaults apply when the connection manager properties lack the startup keys or cannot
     * be read.
     */
    public static final int DEFAULT_STARTUP_RETRY_COUNT = 0;
    public static final int DEFAULT_STARTUP_BACKOFF_SECS = 10; // seconds

    public final static String KEY_STARTUP_RETRY_COUNT = "startupRetryCount";
    public static final String KEY_STARTUP_BACKOFF_SECS = "startupBackoffSecs";
    public final static String KEY_ADAPTER_TYPE_NAME = "adapterTypeName";
    public final static String KEY_CONNECTION_PROPERTIES = "connectionProperties";
    public final static String KEY_CONNECTION_MANAGER_PROPERTIES = "connectionManagerProperties";
    public final static String KEY_CONNECTION_FACTORY_TYPE_NAME = "connectionFactoryTypeName";
    public final static String KEY_ENABLED = "connectionEnabled";
    public final static String KEY_XFORMFIELDS = "xflds";
    public static final String VERSION_KEY = "connectionNodeVersion";
    public final static String NSTYPENAME = "ConnectionData";
    public final static NSType NODE_STYPE_CONNECTION_DATA = NSType.create(NSTYPENAME);
    public static final String WATT_BYPASS_CONN_VALIDATION = "watt.art.connection.byPassConnValidation";
    public static final String WATT_CONN_NODE_VERSION = "watt.art.connection.nodeVersion";
    /**
     * The node version selects the password scheme in xform and xforminv. 1 means in-place
     * encryption and 2 means the password store.
     */
    public static final int VERSION_TWO_VALUE = 2;
    public static final int VERSION_ONE_VALUE = 1;

    @Override
    public NSType getIRTNodeType() {
        return NODE_STYPE_CONNECTION_DATA;
    }

    /**
     * adapterTypeName (String)
     **/
    private String _adapterTypeName = null;
    /**
     * connectionFactoryTypeName (String)
     **/
    private String _connectionFactoryTypeName = null;
    /**
     * connectionProperties (IData) - soft reference
     **/
    private SoftReference _connectionPropertiesRef = null;
    /**
     * connectionProperties (IData) with the xform fields transformed
     **/
    private IData _xconnectionProperties = null;
    /**
     * xflds (String[]) - xform fields
     **/
    private String[] _xformFields = null;
    /**
     * connectionManagerProperties (IData)
     **/
    private IData _connectionManagerProperties = null;
    /**
     * connectionEnabled (boolean)
     **/
    private boolean resourceEnabled = false;
    /**
     * From where this connection was started
     **/
    private int actionSource = ACTION_FROM_UNKNOWN;
    /**
     * resource wrapper instance
     **/
    private ConnectionResource resource = null;
    /**
     * NodeName (String)
     **/
    private String _nodeName = this.getNSName().toString();

    /**
     * Constructor for ConnectionDataNode.
     */
    public ConnectionDataNode(Namespace ns, NSPackage pkg, NSName nsName) {
        super(ns, pkg, nsName);
        // The resource must exist before anything else runs, because every lifecycle method
        // synchronizes on it.
        resource = new ConnectionResource(this);
        setDefaultState();
    }

    /**
     * Constructor for ConnectionDataNode from its values form.
     */
    public ConnectionDataNode(Namespace ns, Values v) {
        super(ns, v);
        resource = new ConnectionResource(this);
        setDefaultState();
    }

    /**
     * Returns the nodeName.
     *
     * @return String
     */
    public String getNodeName() {
        return _nodeName;
    }

    /**
     * Returns the adapterTypeName.
     *
     * @return String
     */
    public String getAdapterTypeName() {
        return _adapterTypeName;
    }

    /**
     * Sets the adapterTypeName.
     *
     * @param adapterTypeName The adapterTypeName to set
     */
    void setAdapterTypeName(String adapterTypeName) {
        _adapterTypeName = adapterTypeName;
    }

    /**
     * Returns the connectionFactoryTypeName.
     *
     * @return String
     */
    public String getConnectionFactoryTypeName() {
        return _connectionFactoryTypeName;
    }


    /**
     * Sets the connectionFactoryTypeName.
     *
     * @param connectionFactoryTypeName The connectionFactoryTypeName to set
     */
    void setConnectionFactoryTypeName(String connectionFactoryTypeName) {
        _connectionFactoryTypeName = connectionFactoryTypeName;
    }


    /**
     * Sets the connectionProperties
     *
     * @param connectionProperties The connectionProperties to set
     * @param xFormFields The fields to transform
     */
    void setConnectionProperties(IData connectionProperties, String[] xFormFields)
            throws DetailedException {
        if (connectionProperties == null) {
            _xconnectionProperties = null;
            _xformFields = null;
            setConnectionPropertiesRef(null);
        } else {
            // xform runs before any field is assigned. If it throws, the node keeps its previous
            // properties and field list unchanged.
            _xconnectionProperties = xform(connectionProperties, xFormFields);
            _xformFields = xFormFields;
            // The caller's plain IData is held only through a soft reference, so the collector may
            // drop it. The transformed form is the one held strongly and persisted.
            setConnectionPropertiesRef(connectionProperties);
        }
    }


    /**
     * Soft reference to the unencrypted connection properties
     *
     * @param connectionProperties unencrypted
     */
    private void setConnectionPropertiesRef(IData connectionProperties) {
        if (connectionProperties == null)
            _connectionPropertiesRef = null;
        else
            _connectionPropertiesRef = new SoftReference(connectionProperties);
    }

    /**
     * Returns the transformed connectionProperties IData reference.
     *
     * @return IData
     */
    public IData getConnectionProperties() {
        return _xconnectionProperties;
    }


    /**
     * Returns the unencrypted connectionProperties for ARTAdmin requestors,
     * otherwise the transformed connectionProperties.
     *
     * @return IData
     */
    public IData _getConnectionProperties(Object requestor)
            throws DetailedException {
        // Only an instance whose class is exactly ARTAdmin gets plain values. Subclasses and all
        // other callers get the transformed form.
        if ((requestor != null) && (requestor.getClass() == ARTAdmin.class))
            return _getConnectionProperties();
        else
            return getConnectionProperties();
    }


    /**
     * Returns if the connectionProperties field identified is encrypted
     *
     * @return boolean
     */
    public boolean isEncryptedField(String fieldName) {
        if (_xformFields != null) {
            for (String field : _xformFields) {
                if (field.equals(fieldName)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Returns the startup retry count from the connection manager properties
     *
     * @return int
     */
    int getStartupRetryCount() {
        int rval = DEFAULT_STARTUP_RETRY_COUNT;
        try {
            // Any failure, including missing connection manager properties, falls back to the
            // default.
            rval = IDataUtil.getInt(this.getConnectionManagerProperties().getCursor(), KEY_STARTUP_RETRY_COUNT, rval);
        } catch (Throwable t) {
            /* just return default */
        }
        return rval;
    }


    /**
     * Returns the startup retry backoff from the connection manager properties
     *
     * @return int
     */
    int getStartupRetryBackoffSecs() {
        int rval = DEFAULT_STARTUP_BACKOFF_SECS;
        try {
            // Any failure, including missing connection manager properties, falls back to 10
            // seconds.
            rval = IDataUtil.getInt(this.getConnectionManagerProperties().getCursor(), KEY_STARTUP_BACKOFF_SECS, rval);
        } catch (Throwable t) {
            /* just return default */
        }
        return rval;
    }


    /**
     * Fetch the connection properties from soft reference when the reference is intact
     * or xform the _xconnectionProperties to get a fresh version and set the softReference
     * with it.
     *
     * @return IData unencrypted
     */
    private IData _getConnectionProperties()
            throws DetailedException {
        // Three cases apply. With no cached plain copy, it is rebuilt from the transformed form
        // and cached. A cache cleared by the collector is rebuilt the same way. With no properties
        // at all, null is returned. Rebuilding can reach the password store and can throw.
        if ((_connectionPropertiesRef == null) && (_xconnectionProperties != null)) {
            IData _connectionProperties = xforminv(_xconnectionProperties, _xformFields);
            setConnectionPropertiesRef(_connectionProperties);
            return _connectionProperties;
        } else if (_connectionPropertiesRef != null) {
            IData _connectionProperties = (IData) _connectionPropertiesRef.get();
            if (_connectionProperties == null) {
                _connectionProperties = xforminv(_xconnectionProperties, _xformFields);
                setConnectionPropertiesRef(_connectionProperties);
            }
            return _connectionProperties;
        } else {
            return null;
        }
    }


    /**
     * xform the specified connectionProperties IData
     *
     * @param connectionProperties
     * @param xFormFields
     */
    private IData xform(IData connectionProperties, String[] xFormFields)
            throws DetailedException {
        // The transform is applied to the clone, so the caller's IData keeps the plain values.
        IData xconnectionProperties = (IData) IDataUtil.clone(connectionProperties);
        if ((xFormFields != null) && (xFormFields.length > 0)) {
            IDataCursor c = xconnectionProperties.getCursor();
            for (int i = 0; i < xFormFields.length; i++) {
                // Every listed field must be a non-null name present in the properties. The
                // "cause" is 0 for a null name, 1 for a missing key and 2 for a failed transform,
                // and "index" is its position in the list. xform reports code 5020 and xforminv
                // reports 5021.
                if (xFormFields[i] == null) {
                    DetailedException de =
                            new DetailedException(
                                    118,
                                    5020,
                                    null,
                                    "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",
                                    IDataFactory.create(new Object[][]{{"cause", String.valueOf(0)}, {"index", String.valueOf(i)}}), null);
                    de.setNodeName(this._nodeName);
                    throw de;
                } else if (!c.first(xFormFields[i])) {
                    DetailedException de =
                            new DetailedException(
                                    118,
                                    5020,
                                    null,
                                    "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",
                                    IDataFactory.create(new Object[][]{{"cause", String.valueOf(1)}, {"index", String.valueOf(i)}}), null);
                    de.setNodeName(this._nodeName);
                    throw de;
                }
                Object o = c.getValue();
                // Null values are left as null and never encrypted or written to the password
                // store.
                if (o != null) {
                    try {
                        //Handle encryption/decryption of password strings based on version.
                        if (get_nodeVersion() == VERSION_ONE_VALUE) {
                            // protect this entry by encrypting it
                            c.setValue(StringUtil.encString(o.toString()));
                        } else if (get_nodeVersion() == VERSION_TWO_VALUE) {
                            //When the operation is xform write to password manager and set
                            // the handle to connection properties field.

                            //o.toString() gives the value of connection properties password, and that
                            // value is written to secure storage, and handle generated by secure storage
                            //is set to connection properties password field.
                            c.setValue(StringUtil.putInPassman((xFormFields[i] + "." + this._nodeName), o.toString()));
                        }
                    } catch (Throwable t) {
                        DetailedException de =
                                new DetailedException(
                                        118,
                                        5020,
                                        null,
                                        "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",
                                        IDataFactory.create(new Object[][]{{"cause", String.valueOf(2)}, {"index", String.valueOf(i)}}), null);
                        de.setNodeName(this._nodeName);
                        throw de;
                    }
                }
            }
            // The cursor is destroyed only when every field was processed. A thrown error leaves
            // it as is.
            c.destroy();
        }
        return xconnectionProperties;
    }


    /**
     * Returns the xform inverse version of specified xconnectionProperties
     * i.e, decryptedConnectionProperties
     *
     * @param xconnectionProperties
     * @param xFormFields
     * @return IData
     */
    private IData xforminv(IData xconnectionProperties, String[] xFormFields)
            throws DetailedException {
        IData connectionProperties = (IData) IDataUtil.clone(xconnectionProperties);
        if ((xFormFields != null) && (xFormFields.length > 0)) {
            IDataCursor c = connectionProperties.getCursor();
            for (int i = 0; i < xFormFields.length; i++) {
                if (xFormFields[i] == null) {
                    DetailedException de =
                            new DetailedException(
                                    118,
                                    5021,
                                    null,
                                    "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",
                                    IDataFactory.create(new Object[][]{{"cause", String.valueOf(0)}, {"index", String.valueOf(i)}}), null);
                    de.setNodeName(this._nodeName);
                    throw de;
                } else if (!c.first(xFormFields[i])) {
                    DetailedException de =
                            new DetailedException(
                                    118,
                                    5021,
                                    null,
                                    "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",
                                    IDataFactory.create(new Object[][]{{"cause", String.valueOf(1)}, {"index", String.valueOf(i)}}), null);
                    de.setNodeName(this._nodeName);
                    throw de;
                }
                Object o = c.getValue();
                if (o != null) {
                    try {

                        //Handle encryption/decryption of password strings based on version.
                        if (get_nodeVersion() == VERSION_ONE_VALUE) {
                            // decrypt it so the service can use
                            c.setValue(StringUtil.decString(o.toString()));
                        } else if (get_nodeVersion() == VERSION_TWO_VALUE) {
                            //When the operation is xforminv get the value from password manager
                            // for the connection properties password field.
                            // first check to make sure passman retrieves a value, if not update
                            // password manager
                            String passmanHandle = StringUtil.getFromPassman((xFormFields[i] + "." + this._nodeName));
                            // There is no password store entry yet for this field and node, so one
                            // is seeded before reading. A stored value equal to the key itself
                            // seeds an empty string. Any other value is taken as a version-one
                            // encrypted string and decrypted into the store.
                            if (passmanHandle == null) {
                                if ((xFormFields[i] + "." + this._nodeName).equalsIgnoreCase(o.toString())) {
                                    StringUtil.putInPassman((xFormFields[i] + "." + this._nodeName), "");
                                } else {
                                    StringUtil.putInPassman((xFormFields[i] + "." + this._nodeName), StringUtil
                                            .decString(o.toString()));
                                }
                            }
                            // This reads the store again, so the value returned is the one just
                            // seeded when the first lookup found nothing.
                            c.setValue(StringUtil.getFromPassman((xFormFields[i] + "." + this._nodeName)));

                        }
                    } catch (Throwable t) {
                        DetailedException de =
                                new DetailedException(
                                        118,
                                        5021,
                                        null,
                                        "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",
                                        IDataFactory.create(new Object[][]{{"cause", String.valueOf(2)}, {"index", String.valueOf(i)}}), null);
                        de.setNodeName(this._nodeName);
                        throw de;
                    }
                }
            }
            c.destroy();
        }
        return connectionProperties;
    }


    /**
     * Returns the connectionManagerProperties.
     *
     * @return IData
     */
    public IData getConnectionManagerProperties() {
        return _connectionManagerProperties;
    }

    /**
     * Sets the associated connectionManagerProperties.
     *
     * @param properties the connection manager properties.
     */
    void setConnectionManagerProperties(IData properties) {
        _connectionManagerProperties = properties;
    }

    /**
     * Initialize this node from the specified IData.<br>
     * Overrides method defined in superclass.
     *
     * @param data
     */
    @Override
    protected void setNodePropertiesFromIData(IData data) {
        int version = 0;
        Object versionObj=ValuesEmulator.get(data, VERSION_KEY);
        if(versionObj != null && versionObj instanceof Integer){
        	version = ((Integer)versionObj).intValue();
        }
        if (data == null) {
            _adapterTypeName = null;
            _connectionFactoryTypeName = null;
            _xconnectionProperties = null;
            setConnectionPropertiesRef(null);
        } else {
            IDataCursor c = data.getCursor();
            if (c.first()) {
                do {
                    String key = c.getKey();
                    if (key.equals(KEY_ADAPTER_TYPE_NAME))
                        _adapterTypeName = (String) c.getValue();
                    else if (key.equals(KEY_CONNECTION_FACTORY_TYPE_NAME))
                        _connectionFactoryTypeName = (String) c.getValue();
                    else if (key.equals(KEY_CONNECTION_PROPERTIES))
                        _xconnectionProperties = (IData) c.getValue();
                    else if (key.equals(KEY_CONNECTION_MANAGER_PROPERTIES))
                        _connectionManagerProperties = (IData) c.getValue();
                    else if (key.equals(KEY_ENABLED)) {
                        try {
                            // Any value other than "true" in any letter case, including null,
                            // yields false. A value that is not a String is ignored and leaves the
                            // flag unchanged.
                            Boolean b = Boolean.valueOf((String) c.getValue());
                            resourceEnabled = b.booleanValue();
                        } catch (Throwable t) {
                        }
                    } else if (key.equals(KEY_XFORMFIELDS))
                        _xformFields = (String[]) (String[]) c.getValue();
                } while (c.next());
            }
            c.destroy();
            try {
                // Plain properties are decoded eagerly. If decoding fails, the cache is left empty
                // and _getConnectionProperties retries the decode on first use, throwing then if
                // it still fails.
                setConnectionPropertiesRef(xforminv(_xconnectionProperties, _xformFields));
            } catch (Throwable t) {
                setConnectionPropertiesRef(null);
            }
        }
    } /* setNodePropertiesFromIData */

    /**
     * Extract the fields that need saving in the node.ndf and return them
     * in an IData for eventual persistence to the disk store.<br>
     * Overrides method defined in superclass.
     */
    @Override
    protected IData nodePropertiesToIData() {
        // Only the transformed properties are written, never the plain copy. The enabled flag is
        // written as the string that setNodePropertiesFromIData parses back.
        return IDataFactory.create(new Object[][]{
                {ConnectionDataNode.VERSION_KEY, Integer.valueOf(get_nodeVersion())},
                {KEY_ADAPTER_TYPE_NAME, _adapterTypeName},
                {KEY_CONNECTION_FACTORY_TYPE_NAME, _connectionFactoryTypeName},
                {KEY_CONNECTION_PROPERTIES, _xconnectionProperties},
                {KEY_CONNECTION_MANAGER_PROPERTIES, _connectionManagerProperties},
                {KEY_ENABLED, String.valueOf(resourceEnabled)},
                {KEY_XFORMFIELDS, _xformFields},
        });
    }

    /**
     * Notification from the node manager to the node indicating that
     * the register was noticed for it.
     * Cache the node with the connectionDataNodeManager and then see if the adapter type
     * is loaded...if it is missing at server startup then
     * don't create a connection resource.
     *
     * @return boolean true/false - success/failure of starting this node
     * instance
     */
    public boolean register() {
        JournalLogger.logDebugPlus(1, 5502,
                118, (this._nodeName == null) ? "<???>" : this._nodeName);
        // The action source is consumed once and reset, so a later register or unregister is not
        // taken as coming from server startup.
        final int currentActionSource = actionSource;
        actionSource = ACTION_FROM_UNKNOWN;
        boolean error = false;
        ConnectionDataNodeManager cdm = ConnectionDataNodeManager.getManager();
        try {
            /*
             * cache the node reference with the ConnectionDataNodeManager
             */
            cdm.cacheNode(this);
            String adapterTypeName = this.getAdapterTypeName();
            /*
             * at server startup, only cache the node when the adapter
             * type is not loaded.
             */
            if ((currentActionSource == ACTION_FROM_SERVER) &&
                    (AdapterTypeManager.getAdapterType(adapterTypeName) == null)) // bail
            {
                // At server startup a node whose adapter type is not loaded stays cached with no
                // factory and still reports success, so it is not marked failed.
                JournalLogger.logDebugPlus(1, 5506,
                        118, (_nodeName == null) ? "<???>" : _nodeName);
                return true;
            }
            /*
             * Set the factory instance now, even if the connection is not enabled.
             */
            setResourceFactory();
            /*
             * Notify the ConnectionDataNodeManager of an impending creation
             */
            cdm.notifyEvent(this, 2);
            // A disabled node still gets its factory and event 2 but no started resource.
            if (!isEnabled())
                return true;
            // The resource object is the lock shared by register, unregister, enable, shutdown and
            // disable.
            synchronized (resource) {
                createAndStartConnectionResource();
            } /* end sync */
        } catch (DetailedException de) {
            error = true;
            ErrorManager.put(de, _nodeName);
            this.setError(de);
        } catch (Throwable t) {
            error = true;
            DetailedException de = new DetailedException(
                    118,
                    5025,
                    new String[]{_nodeName},
                    "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",
                    null, t);
            ErrorManager.put(de, _nodeName);
            this.setError(de);
        } finally {
            // Event 6 is sent only after the error has been recorded on the node. A failure of
            // that notification is only logged.
            if (error) {
                try {
                    /* notify the ConnectionDataNodeManager */
                    cdm.notifyEvent(this, 6);
                } catch (DetailedException de) {
                    ErrorManager.put(de, _nodeName);
                }
            }
        }
        return (error == true) ? false : true;
    }

    /**
     * Notification from the node manager to the node indicating that the unregister was noticed for it.
     * Notify ConnectionDataNodeManager about reception and uncache the node
     * then release allocated connection resources
     *
     * @return boolean always true
     */
    public boolean unregister() {
        JournalLogger.logDebugPlus(1, 5503,
                118, (this._nodeName == null) ? "<???>" : this._nodeName);
        final int currentActionSource = actionSource;
        actionSource = ACTION_FROM_UNKNOWN;
        try {
            ConnectionDataNodeManager cdm = ConnectionDataNodeManager.getManager();
            try {
                /* notify ConnectionDataNodeManager */
                if (this.isEnabled()) {
                    // Event 6 goes out only for enabled nodes. A failure here is logged as a
                    // warning and does not stop the uncache.
                    cdm.notifyEvent(this, 6);
                }
            } catch (Throwable t) {
                ARTJLog.logWarning(5071,
                        118,
                        new String[]{getNodeName()});
            }
            cdm.uncacheNode(this);
            /*
             * get rid of the connection manager and its resources
             */
            synchronized (resource) {
                // disable throws on an already disabled resource, hence the check. Passing false
                // leaves the enabled flag and the saved node unchanged.
                if (!resource.isDisabledState()) {
                    this.disable(false); /* deactivate and cleanup */
                }
            } /* end sync */
        } catch (DetailedException de) {
            ErrorManager.put(de, _nodeName);
            this.setError(de);
        } catch (Throwable t) {
            DetailedException de = new DetailedException(
                    118,
                    5026,
                    new String[]{_nodeName},
                    "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",
                    null, t);
            ErrorManager.put(de, _nodeName);
            this.setError(de);
        }
        // Errors are recorded through ErrorManager and setError rather than reported by the return
        // value.
        return true;
    }

    /**
     * Set the enabled status of this connection
     *
     * @param enabled True enables ConnectionData node config record
     */
    public void setEnabled(boolean enabled) {
        resourceEnabled = enabled;
    }

    /**
     * Test the enabled status of this connection
     */
    public boolean isEnabled() {
        return resourceEnabled;
    }

    /**
     * Set the actionSource to the value indicated, which indicates the source of the
     * action which made this instance needed
     */
    public void setActionSource(int source) {
        actionSource = source;
    }

    /**
     * Returns the connection resource instance.
     *
     * @return ConnectionResource
     */
    public ConnectionResource getConnectionResource() {
        return resource;
    }

    /**
     * Enable the node -- create and start the connection resource and save the node.
     * Fails if the resource is not in the disabled state.
     */
    protected void enable()
            throws DetailedException {
        final String connectionAlias = this.getNSName().toString();
        final String adapterTypeName = getAdapterTypeName();
        final String connectionFactoryTypeName = getConnectionFactoryTypeName();
        final IData connectionProperties = _getConnectionProperties();
        final IData connectionManagerProperties = getConnectionManagerProperties();
        ConnectionManager connectionManager = null;
        ConnectionFactory cciConnectionFactory = null;
        DetailedException error = null;
        // log message for node enable
        JournalLogger.logDebugPlus(1, 5505,
                118, (connectionAlias == null) ? "<???>" : connectionAlias);
        if (isEnabled())
            return;
        ManagedConnectionFactory mcf = null;
        synchronized (resource) {
            // The enabled flag is read again under the lock. A resource that is not disabled while
            // the flag says disabled is a contradiction and throws 5027.
            if (resource.isDisabledState() || !isEnabled()) {
                if (!resource.isDisabledState()) { //contradiction
                    error =
                            new DetailedException(118,
                                    5027,
                                    new String[]{connectionAlias},
                                    "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",
                                    null, null);/* nested */
                    this.setError(error);
                    error.setNodeName(this._nodeName);
                    throw error;
                }
                try {
                    // Validation is always requested here, regardless of the bypass property.
                    createAndStartConnectionResource(true);
                    ARTNSNodeUtil.saveNode(this);
                } catch (DetailedException de) {
                    // The flag can be true here only when the start completed and a later step
                    // failed. It is cleared and saved so the stored node does not say enabled.
                    if (isEnabled()) {
                        setEnabled(false);
                        ARTNSNodeUtil.saveNode(this);
                    }
                    de.setNodeName(this._nodeName);
                    this.setError(de);
                    error = de;
                } catch (Throwable t) {
                    DetailedException de = new DetailedException(
                            118,
                            5025,
                            new String[]{_nodeName},
                            "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",
                            null, t);
                    ErrorManager.put(de, _nodeName);
                    this.setError(de);
                }
                if (error != null)
                    throw error;
            }  /* end not enabled state block */
        } /* end sync */
    } /* enable(...) */


    /**
     * Shut down the node if the node state is ENABLED, saving the node as disabled.
     */
    protected void shutdown()
            throws DetailedException {
        final String connectionAlias = this.getNSName().toString();
        JournalLogger.logDebugPlus(1, 5516,
                118, (connectionAlias == null) ? "<???>" : connectionAlias);
        DetailedException error = null;
        // bail if not enabled
        if (!resource.isEnabledState()) { //contradiction
            error =
                    new DetailedException(118,
                            5028,
                            new String[]{connectionAlias},
                            "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",
                            null, null);/* nested */
            this.setError(error);
            error.setNodeName(this._nodeName);
            throw error;
        }
        synchronized (resource) {
            // The disabled flag is saved before the pool is touched, so the stored node reads
            // disabled even if the bridge call fails.
            setEnabled(false);
            ARTNSNodeUtil.saveNode(this);
            IData connectionManagerProperties = this.getConnectionManagerProperties();
            try {
                ConnectionManager connectionManager = resource.getConnectionManager();
                ConnectionManagerPropertiesBridge bridge =
                        AdapterRuntimeGlobals.getConnectionManagerPropertiesBridge();
                bridge.setConnectionState(1, connectionManager,
                        connectionManagerProperties, resource.getManagedConnectionFactory(), null, null);
            } catch (DetailedException de) {
                de.setNodeName(this._nodeName);
                this.setError(de);
                error = de;
            }
            // set the state of the connection to SHUTDOWN
            resource.setState(1);
            if (error != null)
                throw error;
        } /* end sync */
    } /* shutdown(...) */

    /**
     * Instantiate and configure the ManagedConnectionFactory instance for this connection
     * resource starting with the information provided in the connection node.
     */
    void setResourceFactory()
            throws ResourceException {
        final String connectionAlias = this.getNSName().toString();
        final String adapterTypeName = getAdapterTypeName();
        final String connectionFactoryTypeName = getConnectionFactoryTypeName();
        final IData connectionProperties = _getConnectionProperties();
        ManagedConnectionFactory mcf = null;
        DetailedException error = null;
        /*
         * Validate the adapter type before doing anything so we will
         * have the adapter type instance available.
         */
        AdapterType adapterType = null;
        adapterType = AdapterTypeManager.getAdapterType(adapterTypeName);
        // The adapter type must already be loaded before a factory can be built. This reports
        // 5069, while the start loop reports 5022.
        if (adapterType == null) {
            DetailedException de = new DetailedException(
                    118,
                    5069,
                    new String[]{connectionAlias, adapterTypeName},
                    "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",
                    null,
                    null);
            de.setNodeName(this._nodeName);
            throw de;
        }
        // An existing factory is kept, so repeated registers build it only once.
        mcf = resource.getManagedConnectionFactory();
        /*
         * Setup resource factory, if necessary
         */
        if (mcf == null) {
            try {
                mcf = ConnectionDataNodeManager.createManagedConnectionFactoryInstance(
                        connectionAlias, adapterTypeName, adapterType, connectionFactoryTypeName,
                        connectionProperties);
                resource.setManagedConnectionFactory(mcf);
            } catch (Throwable t) {
                DetailedException de = new DetailedException(
                        118,
                        5070,
                        new String[]{connectionAlias},
                        "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",
                        null,
                        t);
                de.setNodeName(this._nodeName);
                throw de;
            }
        }
    }


    /**
     * Create and start the connection resource to the external system,
     * validating it unless validation is bypassed by configuration.
     */
    void createAndStartConnectionResource()
            throws ResourceException {
        String connValidation = Config.getProperty(WATT_BYPASS_CONN_VALIDATION);
        // Validation is skipped only when the property equals "true" in any letter case. Unset or
        // other values validate.
        if (connValidation != null && Boolean.TRUE.toString().equalsIgnoreCase(connValidation)) {
            createAndStartConnectionResource(false);
        } else {
            createAndStartConnectionResource(true);
        }
    }


    /**
     * Create and start the connection resource to the external system.
     */
    void createAndStartConnectionResource(boolean validate)
            throws ResourceException {
        final String connectionAlias = this.getNSName().toString();
        final String adapterTypeName = getAdapterTypeName();
        final String connectionFactoryTypeName = getConnectionFactoryTypeName();
        final IData connectionProperties = _getConnectionProperties();
        final IData connectionManagerProperties = getConnectionManagerProperties();
        ManagedConnectionFactory mcf = null;
        ConnectionManager connectionManager = null;
        ConnectionFactory cciConnectionFactory = null;
        DetailedException error = null;
        AdapterType adapterType = null;
        ConnectionManagerPropertiesBridge bridge =
                AdapterRuntimeGlobals.getConnectionManagerPropertiesBridge();
        int attempt = 0;
        /*
         * Initialize connection as disabled. Assuming everything goes well, we'll set it to enabled state
         * at the end.
         */
        this.setEnabled(false);
        // The resource stays at state 3 for the whole loop. Every failure path puts originalState
        // back, so a failed start leaves the resource as it was found. Only success moves it to 2.
        int originalState = resource.getState();
        resource.setState(3);
        while (true) {
            // log starting message
            JournalLogger.logDebugPlus(1,
                    5505,
                    118, (connectionAlias == null) ? "<???>" : connectionAlias);
            /* initiate the connection */
            try {
                adapterType = AdapterTypeManager.getAdapterType(adapterTypeName);
                if (adapterType == null) {
                    DetailedException de = new DetailedException(
                            118,
                            5022,
                            new String[]{connectionAlias, adapterTypeName},
                            "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",
                            null,
                            null);
                    de.setNodeName(this._nodeName);
                    throw de;
                }
                // Setup resource factory, if necessary
                mcf = resource.getManagedConnectionFactory();
                // The factory found on the resource was set there by setResourceFactory or by an
                // earlier successful start, and it is reconfigured with the current properties. A
                // factory created in this loop is stored on the resource only after success, so
                // each retry builds a fresh one.
                if (mcf == null) {
                    mcf = ConnectionDataNodeManager.createManagedConnectionFactoryInstance(
                            connectionAlias, adapterTypeName, adapterType, connectionFactoryTypeName,
                            connectionProperties);
                } else {
                    ConnectionDataNodeManager.configureManagedConnectionFactoryInstance(
                            this._nodeName, connectionProperties, mcf);
                }
                // Create the connection manager instance
                connectionManager = ConnectionDataNodeManager.createConnectionManager(
                        this._nodeName, adapterType, connectionManagerProperties, mcf);
                // Create the CCI connection factory instance
                cciConnectionFactory = ConnectionDataNodeManager.createCCIConnectionFactory(
                        this._nodeName, connectionManager, mcf, adapterType);
                // When the pool is empty, validate by creating and destroying a test connection.
                if (validate && bridge.getTotalConnections(connectionManager) == 0) {
                    // The test connection is made with no subject and no request info, and only
                    // when the pool is empty. A pool that already holds connections counts as
                    // proof the backend is reachable.
                    ManagedConnection test_conn = mcf.createManagedConnection(null, null);
                    test_conn.destroy();
                }
            } catch (DetailedException de) {
                // make sure that connection pool is removed.
                try {
                    if (connectionManager != null)
                        bridge.setConnectionState(0,
                                connectionManager, connectionManagerProperties, resource.getManagedConnectionFactory(),
                                null, null);
                } catch (DetailedException e) {
                    ErrorManager.put(e);
                }
                resource.setState(originalState);
                this.setError(de);
                throw de; // this one is already ART-laden
            } catch (Throwable t) {
                /*
                 * Retry only on ISRuntimeException or AdapterConnectionException
                 * while retry attempts remain.
                 */
                attempt++;
                // Only ISRuntimeException and AdapterConnectionException are retried; any other
                // Throwable fails at once. attempt is counted before the test, so a retry count of
                // N allows up to N+1 attempts. For example, with startupRetryCount 2 and backoff
                // 10, failures 1 and 2 each sleep 10 s and retry, and failure 3 gives up,
                // reporting 3 attempts. The default count of 0 means a single attempt.
                if (((t instanceof ISRuntimeException) || (t instanceof AdapterConnectionException)) &&
                        (attempt <= this.getStartupRetryCount()))
                {
                    // make sure that connection pool is removed.
                    try {
                        try {
                            if (connectionManager != null)
                                bridge.setConnectionState(0,
                                        connectionManager, connectionManagerProperties, resource.getManagedConnectionFactory(),
                                        null, null);
                        } catch (DetailedException e) {
                            ErrorManager.put(e);
                        }
                        // The backoff is given in seconds and multiplied to milliseconds, so the
                        // default of 10 gives Thread.sleep(10000). The pool built by the failed
                        // attempt is removed first, so retries do not pile up pools.
                        JournalLogger.logDebugPlus(1, 5522,
                                118, connectionAlias);
                        /*
                         * sleep for a period of time before retrying
                         */
                        Thread.sleep(this.getStartupRetryBackoffSecs() * 1000);
                        // An interrupt during the backoff cuts the wait short and starts the next
                        // attempt at once. It does not end the loop, and the attempt still counts
                        // toward the limit.
                        continue; // <-- go around and try again
                    } catch (InterruptedException ie) {
                        /*
                         * if we are interrupted wake up and retry the attempt
                         */
                        continue;
                    }
                } else {
                    // 5063: Exception occurred while creating connection {0} after
                    // {1} retry attempts
                    // make sure that connection pool is removed.
                    try {
                        if (connectionManager != null)
                            bridge.setConnectionState(0,
                                    connectionManager, connectionManagerProperties, resource.getManagedConnectionFactory(),
                                    null, null);
                    } catch (DetailedException e) {
                        ErrorManager.put(e);
                    }
                    resource.setState(originalState);
                    // attempt here includes the first try, so a connection with no retries
                    // configured reports 1.
                    throw new DetailedException(
                            118,
                            5063,
                            new String[]{connectionAlias, Integer.toString(attempt)},
                            "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",
                            null, t);
                }
            }
            // This line is reached only when an attempt completes without throwing. After the loop
            // the resource is filled in first, then event 3 is sent, then state 2 and the enabled
            // flag are set. enable() persists that flag, which is why the flag is cleared at the
            // start.
            break; // <-- bail out of infinite loop
        } // end while(true)
        // Set handler and factory into the resource instance
        resource.setResource(cciConnectionFactory, mcf, connectionManager);
        // Notify ConnectionDataNodeManager about success
        ConnectionDataNodeManager.getManager().notifyEvent(this, 3);
        // Node state is ENABLED
        resource.setState(2);
        // Set enabled flag to true for connection
        this.setEnabled(true);
        // Update the status of the node.
        ISMNodeManager.statusChange(this.getNSName().getFullName(), 0,
                2);
    }


    /**
     * Disable the node, optionally saving the disabled state, and shut down its connection pool.
     * Fails if the node state is already DISABLED.
     */
    protected void disable(boolean saveDisabledState)
            throws DetailedException {
        final String connectionAlias = this.getNSName().toString();
        JournalLogger.logDebugPlus(1, 5510,
                118,
                (connectionAlias == null) ? "<???>" : connectionAlias);
        synchronized (resource) // <-- synchronize first on ConnectionResource
        {
            DetailedException error = null;
            // Disabling an already disabled resource throws 5029. Callers such as unregister check
            // the state first.
            if (resource.isDisabledState()) { //contradiction
                error =
                        new DetailedException(118,
                                5029,
                                new String[]{connectionAlias},
                                "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",
                                null, null);/* nested */
                this.setError(error);
                error.setNodeName(this._nodeName);
                throw error;
            }
            // With false the flag and disk copy keep their current values, so a later start can
            // bring the connection back as it was saved.
            if (saveDisabledState) {
                setEnabled(false);
                // flush disabled state to disk store, only if explicitly specified
                ARTNSNodeUtil.saveNode(this);
            }
            IData connectionManagerProperties = this.getConnectionManagerProperties();
            try {
                /* delete the pool */
                ConnectionManager connectionManager = resource.getConnectionManager();
                ConnectionManagerPropertiesBridge bridge =
                        AdapterRuntimeGlobals.getConnectionManagerPropertiesBridge();
                bridge.setConnectionState(0, connectionManager,
                        connectionManagerProperties, resource.getManagedConnectionFactory(), null, null);
            } catch (DetailedException e) {
                e.setNodeName(this._nodeName);
                this.setError(e);
                error = e;
            }
            // State 0 and the status change happen even if removing the pool failed. The error is
            // thrown last.
            resource.setState(0);
            // Update the status of the node.
            ISMNodeManager.statusChange(this.getNSName().getFullName(), 0,
                    3);
            if (error != null)
                throw error;
        } /* end sync */
        } /* disable(...) */


        /**
         * Return a deep copy of the target object
         */
            public Object deepClone() {
                try {
                // super.clone copies fields shallowly. Each mutable or runtime field below is
                // replaced so the copy shares no state with this node.
                ConnectionDataNode newNode = (ConnectionDataNode) super.clone();
                /* reset runtime attributes */
                newNode.actionSource = ConnectionDataNode.ACTION_FROM_UNKNOWN;
                // The clone needs its own resource, which is also its lock, so it never shares a
                // pool or lifecycle with the original.
                newNode.resource = new ConnectionResource(newNode);
                // cloned node manager properties if not null
                if (this._connectionManagerProperties != null) {
                    try {
                        // If the deep clone fails, the copy keeps the reference shared by
                        // super.clone and the error is only logged.
                        newNode._connectionManagerProperties =
                                (IData) IDataUtil.deepClone(this._connectionManagerProperties);
                    } catch (Throwable t) {
                        ErrorManager.put(t, _nodeName);
                    }
                }
                // clone xform fields
                if (this._xformFields != null) {
                    newNode._xformFields = new String[this._xformFields.length];
                    if (this._xformFields.length > 0)
                        System.arraycopy(this._xformFields, 0, newNode._xformFields, 0,
                                this._xformFields.length);
                }
                // clone transformed connection properties
                if (this._xconnectionProperties != null) {
                    try {
                        newNode._xconnectionProperties =
                                (IData) IDataUtil.deepClone(this._xconnectionProperties);
                        // xform the cloned xconnectionProperties IData to get the InvXform version
                        // and set it to the softReference with newNode
                        newNode.setConnectionPropertiesRef(xforminv(newNode._xconnectionProperties,
                                newNode._xformFields));
                    } catch (Throwable t) {
                        ErrorManager.put(t, _nodeName);
                        newNode.setConnectionPropertiesRef(null); // clear out the ref
                    }
                }
                return newNode;
            } catch (Throwable t) {
                // sneakyThrow rethrows any failure, including a checked one, without wrapping it.
                throw sneakyThrow(t);
            }
        } /* deepClone() */

    public String[] get_xformFields() {
        return _xformFields;
    }

    public void set_NodeVersion(int nodeVerion) {
        this._nodeVersion = nodeVerion;
    }

    /**
     * Rethrows any throwable without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at run time, so the original throwable is thrown unchanged. The
        // return type only lets callers write "throw".
        throw (T) thrown;
    }

}

/* end class */
