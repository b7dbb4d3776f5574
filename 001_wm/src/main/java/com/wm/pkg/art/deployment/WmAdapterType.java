/*
 * Adapts one WmAdapter to the AdapterType interface. Descriptive calls are passed to the adapter
 * or looked up in its resource bundle manager. The adapter's type metadata (connection factories,
 * listeners, notifications, XidFactory entries) is built on first use and cached. The managed
 * connection factory instances are created once and cached the same way, both with double-checked
 * locking on volatile fields. Listener and notification support is decided by loading the named
 * classes through the adapter's own class loader and testing assignability against ADK base
 * classes. The owning package name is worked out from that class loader's URLs and cached after
 * the first success.
 */
package com.wm.pkg.art.deployment;

import com.wm.adk.WmAdapter;
import com.wm.adk.error.AdapterException;
import com.wm.adk.i18n.AdapterResourceBundleManager;
import com.wm.adk.notification.WmNotification;
import com.wm.adk.notification.WmNotificationListener;
import com.wm.adk.transactions.XidFactory;
import com.wm.adk.util.AdapterUtil;
import com.wm.app.b2b.server.PackageManager;
import com.wm.app.b2b.server.ServerClassLoader;
import com.wm.pkg.art.error.DetailedException;
import com.wm.pkg.art.error.ErrorManager;
import com.wm.pkg.art.j2eecaBridge.InteractionSpecBridge;
import com.wm.pkg.art.j2eecaBridge.InteractionSpecBridgeImpl;
import com.wm.pkg.art.j2eecaBridge.RecordFactoryBridge;
import com.wm.pkg.art.j2eecaBridge.RecordFactoryBridgeImpl;
import com.wm.pkg.art.util.ClassHelper;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import javax.resource.cci.InteractionSpec;
import javax.resource.spi.ManagedConnectionFactory;

public class WmAdapterType implements AdapterType {

    public static final String VERSION = "$Id$";

    // InteractionSpec and RecordFactory bridges
    static InteractionSpecBridge _DEFAULT_INTERACTION_SPEC_BRIDGE = new InteractionSpecBridgeImpl();
    /**
     * The default bridges are static, so every instance that keeps the defaults shares the same
     * two bridge objects.
     */
    static RecordFactoryBridge _DEFAULT_RECORD_FACTORY_BRIDGE = new RecordFactoryBridgeImpl();
    RecordFactoryBridge _recordFactoryBridge = _DEFAULT_RECORD_FACTORY_BRIDGE;
    InteractionSpecBridge _interactionSpecBridge = _DEFAULT_INTERACTION_SPEC_BRIDGE;

    private String _packageName = null;
    /**
     * Stays null until discoverUpdates succeeds.
     */
    private String[] _installedUpdates = null;


    protected WmAdapter _adapter;

    
    public WmAdapterType(WmAdapter adapter) {
        _adapter = adapter;
    }


    /**
     * Looks up the update info by adapter name and loads its updates. Any Throwable is wrapped as
     * error 83 with the adapter name, and _installedUpdates keeps its previous value because it is
     * assigned last.
     */
    public void discoverUpdates() throws DetailedException {

        String adapterTypeName = this.getAdapterName();

        try {
            AdapterUpdateInfo aui = AdapterUpdateInfo.getAdapterUpdateObject(adapterTypeName);
            aui.loadUpdates();
            _installedUpdates = aui.getInstalledUpdates();
        } catch (Throwable t) {
            throw new DetailedException(114,
                    83,
                    new String[] { adapterTypeName },
                    "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",
                    null,    // StackTraceTag
                    t);    // tr
        }
    }

    /**
     * get installed update
     * @return String[] list of installed updates 
     * @throws AdapterException
     */
    public String[] getInstalledUpdates() throws AdapterException {
        // Returns null before a successful discoverUpdates, and otherwise the stored array itself.
        return _installedUpdates;
    }


    /**
     * @see com.wm.pkg.art.deployment.AdapterType#getAdapterName()
     */
    public String getAdapterName() {
        return _adapter.getAdapterName();
    }

    /**
     * @see com.wm.pkg.art.deployment.AdapterType#getAdapterVendorName(Locale)
     */
    public String getAdapterVendorName(java.util.Locale locale) throws AdapterException {
        // Returns adapter vendor name.
        return _adapter.getAdapterVendorName(locale);
    }

    /**
     * @see com.wm.pkg.art.deployment.AdapterType#getAdapterDisplayName(Locale)
     */
    public String getAdapterDisplayName(java.util.Locale locale) throws AdapterException {
        // Returns adapter display name.
        return _adapter.getAdapterDisplayName(locale);
    }

    /**
     * @see com.wm.pkg.art.deployment.AdapterType#getAdapterDescription(Locale)
     */
    public String getAdapterDescription(java.util.Locale locale) throws AdapterException {
        // Returns adapter description.
        return _adapter.getAdapterDescription(locale);
    }

    /**
     * @see com.wm.pkg.art.deployment.AdapterType#getAdapterOnlineHelp(Locale, String)
     */
    public String getAdapterOnlineHelp(java.util.Locale locale, String dspName) throws AdapterException {
        // Returns adapter online help.
        return _adapter.getAdapterOnlineHelp(locale, dspName);
    }

    /**
     * @see com.wm.pkg.art.deployment.AdapterType#getAdapterVersion()
     */
    public String getAdapterVersion() {
        // Returns adapter version.
        return _adapter.getAdapterVersion();
    }

    /**
     * @see com.wm.pkg.art.deployment.AdapterType#getAdapterJCASpecVersion()
     */
    public String getAdapterJCASpecVersion() {
        // Returns the adapter specification version implemented
        return _adapter.getAdapterJCASpecVersion();
    }

    /**
     * The key is the adapter name plus ".RELEASENOTEURL". Unlike getCopyrightEncoding, the result
     * is returned without checking whether it merely echoes the key.
     */
    public String getAdapterReleaseNote(java.util.Locale locale) throws AdapterException {
        String adapterTypeName = this.getAdapterName();
        AdapterResourceBundleManager mgr = _adapter.getAdapterResourceBundleManager();
        return mgr.getStringResourceNoExceptions(adapterTypeName + ".RELEASENOTEURL", locale);
    }

    public String getAdapterCopyright(java.util.Locale locale) throws AdapterException {
        String adapterTypeName = this.getAdapterName();
        AdapterResourceBundleManager mgr = _adapter.getAdapterResourceBundleManager();
        return mgr.getStringResourceNoExceptions(adapterTypeName + ".THIRDPARTYCOPYRIGHTURL", locale);
    }

    public String getCopyrightEncoding(java.util.Locale locale) {
        String adapterTypeName = this.getAdapterName();
        AdapterResourceBundleManager mgr = _adapter.getAdapterResourceBundleManager();
        String keyword = adapterTypeName + ".COPYRIGHTENCODING";
        String encoding = mgr.getStringResourceNoExceptions(keyword, locale);

        // the key itself comes back when no resource is defined
        if (encoding.equals(keyword)) {
            encoding = null;
        }

        return encoding;
    }

    public WmAdapter getAdapter() {
        return _adapter;
    }


    /**
     * Counts the declared factory class names, not the instances that were created;
     * getManagedConnectionFactories can therefore contain null slots.
     */
    public int getNumberOfManagedConnectionFactories() {
        // Returns the number of managed connection factory classes.
        com.wm.pkg.art.deployment.AdapterTypeInfoImpl adapterTypeInfo = this.getAdapterTypeInfo(null);

        if (adapterTypeInfo == null) {
            return 0;
        } else {
            return adapterTypeInfo.connectionFactories.size();
        }
    }

    // Returns the cached managed connection factory instances in
    // declaration order; they are shared and must not be changed.
    public javax.resource.spi.ManagedConnectionFactory[] getManagedConnectionFactories()
            throws AdapterException {
        com.wm.pkg.art.deployment.AdapterTypeInfoImpl adapterTypeInfo = this.getAdapterTypeInfo(null);
        HashMap<String, ManagedConnectionFactory> mcfmap = this.getManagedConnectionFactoryMap();

        if (adapterTypeInfo == null || mcfmap == null) {
            return new javax.resource.spi.ManagedConnectionFactory[0];
        } else {
            // The array keeps the declared order and length, but a factory that failed to
            // instantiate, or a null name, leaves its slot null. For example, three declared
            // factories where the second fails give [mcf0, null, mcf2].
            int size = adapterTypeInfo.connectionFactories.size();
            javax.resource.spi.ManagedConnectionFactory[] mcf =
                    new javax.resource.spi.ManagedConnectionFactory[size];
            for (int i = 0; i < size; i++) {
                String key = adapterTypeInfo.connectionFactories.get(i);
                if (key != null) {
                    mcf[i] = mcfmap.get(key);
                }
            }
            return mcf;
        }
    }

    /**
     * Returns null for a null name, for a name never declared, and for a declared factory that
     * could not be created.
     */
    public javax.resource.spi.ManagedConnectionFactory getManagedConnectionFactory(String name) {
        if (name != null) {
            HashMap<String, ManagedConnectionFactory> mcfmap = this.getManagedConnectionFactoryMap();
            if (mcfmap != null) {
                Object o = mcfmap.get(name);
                if (o instanceof javax.resource.spi.ManagedConnectionFactory) {
                    return (javax.resource.spi.ManagedConnectionFactory) o;
                }
            }
        }
        return null;
    }

    /**
     * ADK factories report their own level; any other factory gets 1.
     */
    public int getTransactionSupportLevel(javax.resource.spi.ManagedConnectionFactory factory) {
        if (factory instanceof com.wm.adk.connection.WmManagedConnectionFactory) {
            return ((com.wm.adk.connection.WmManagedConnectionFactory) factory).queryTransactionSupportLevel();
        }
        // default level for factories outside the ADK
        return 1;
    }


    /**
     * Always returns the two keys "displayName" and "description", looked up as mcf +
     * ".DISPLAYNAME" and mcf + ".DESCRIPTION". Any Throwable becomes error 8 carrying the factory
     * and adapter names.
     */
    public HashMap<String, String> getManagedConnectionFactoryDisplayInfo(
            String mcf, 
            java.util.Locale l
    ) throws DetailedException {

        // Returns display info (display name and description)
        // for a MCF class.
        HashMap<String, String> h = new HashMap<String, String>(2);

        try {
            AdapterResourceBundleManager mgr = _adapter.getAdapterResourceBundleManager();

            h.put("displayName", mgr.getStringResourceNoExceptions(mcf + ".DISPLAYNAME", l));
            h.put("description", mgr.getStringResourceNoExceptions(mcf + ".DESCRIPTION", l));

        } catch (Throwable t) {
            String adapterTypeName = this.getAdapterName();
            throw new DetailedException(114,
                    8,
                    new String[] { mcf, adapterTypeName },
                    "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",
                    null,    // StackTraceTag
                    t);    // tr
        }

        return h;
    }

    /**
     * Same lookup and error 8 as the factory variant, keyed on the listener class name.
     */
    public HashMap<String, String> getListenerDisplayInfo(
            String listener, 
            java.util.Locale l
    ) throws DetailedException {

        // Returns display info (display name and description)
        // for a listener class.
        HashMap<String, String> h = new HashMap<String, String>(2);

        try {
            AdapterResourceBundleManager mgr = _adapter.getAdapterResourceBundleManager();

            h.put("displayName", mgr.getStringResourceNoExceptions(listener + ".DISPLAYNAME", l));
            h.put("description", mgr.getStringResourceNoExceptions(listener + ".DESCRIPTION", l));

        } catch (Throwable t) {
            String adapterTypeName = this.getAdapterName();
            throw new DetailedException(114,
                    8,
                    new String[] { listener, adapterTypeName },
                    "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",
                    null,    // StackTraceTag
                    t);    // tr
        }

        return h;
    }

    /**
     * Both caches are volatile and assigned only after they are fully built, so readers outside
     * the lock never see a half-filled object.
     */
    volatile AdapterTypeInfoImpl adapterTypeInfo = null;
    volatile HashMap<String, ManagedConnectionFactory> mcfmap = null;

    /**
     * The locale only matters on the call that builds the cache; later calls return the cached
     * info whatever locale they pass.
     */
    AdapterTypeInfoImpl getAdapterTypeInfo(Locale locale) {
        if (adapterTypeInfo == null) {

            // The adapter metadata is loaded once and then reused.

            synchronized (this) {
                if (adapterTypeInfo == null) {
                    AdapterTypeInfoImpl info = new com.wm.pkg.art.deployment.AdapterTypeInfoImpl();
                    // If fillAdapterTypeInfo throws, the field stays null and the next call tries
                    // again.
                    _adapter.fillAdapterTypeInfo(info, locale);
                    adapterTypeInfo = info;
                }
            }
        }
        return adapterTypeInfo;
    }

    // this routine will create one instance of each mcf and store it
    // keyed by mcf class name.
    HashMap<String, ManagedConnectionFactory> getManagedConnectionFactoryMap() {
        // Builds one instance per declared factory class, loaded and initialised through the
        // adapter's class loader. Any class that fails to load, cast or instantiate is left out,
        // so the map can hold fewer entries than were declared.
        if (mcfmap == null) {

            // The mcf instances are created once and then reused.

            synchronized (this) {
                if (mcfmap == null) {
                    HashMap<String, ManagedConnectionFactory> map = new HashMap<String, ManagedConnectionFactory>();
                    AdapterTypeInfoImpl adapterTypeInfo = this.getAdapterTypeInfo(null);
                    int size = adapterTypeInfo.connectionFactories.size();
                    for (int i = 0; i < size; i++) {
                        try {
                            String mcfName = adapterTypeInfo.connectionFactories.get(i);
                            // asSubclass throws ClassCastException for a class that is not a
                            // ManagedConnectionFactory, and the catch below skips it.
                            Class<? extends ManagedConnectionFactory> c = Class.forName(
                                    mcfName, 
                                    true, 
                                    this.getClassLoader()).asSubclass(ManagedConnectionFactory.class);
                            // Class.newInstance needs an accessible no-argument constructor; any
                            // exception it raises also lands in the skipping catch.
                            map.put(mcfName, c.newInstance());

                        } catch (Throwable t) {
                            // factories that cannot be created are skipped
                        }
                    }
                    // Published only after every factory has been tried, so the map is never seen
                    // partly filled.
                    mcfmap = map;
                }
            }
        }
        return mcfmap;
    }

    /**
     * Builds a new map on every call, keyed by the loaded XAResource class, with a new XidFactory
     * instance as the value. The client locale only affects the result if this call is the one
     * that first builds the cached type info.
     */
    public HashMap<Class<?>, com.wm.adk.transactions.XidFactory> getXidFactoryMap() {
        HashMap<Class<?>, XidFactory> xidFactoryMap =
                new HashMap<Class<?>, XidFactory>();

        // Locale used when loading the adapter type information.
        Locale l = AdapterUtil.getClientLocale();

        // Load all the information for the adapter type.
        com.wm.pkg.art.deployment.AdapterTypeInfoImpl adapterTypeInfo = this.getAdapterTypeInfo(l);

        // Iterate over the XidFactory entries...
        // The key is the name of the XAResource class supported
        // by the adapter. The value is the name of the XidFactory class
        // registered for it.
        Iterator<Map.Entry<String, String>> entrySet = adapterTypeInfo.xidFactories.entrySet().iterator();

        // If the class loader cannot be obtained, error 18 is recorded and an empty map is
        // returned without trying any entry.
        ClassLoader classLoader = null;
        try {
            classLoader = this.getClassLoader();
        } catch (Throwable t) {
            String adapterName = null;
            try {
                adapterName = getAdapterName();
            } catch (Throwable tt) {
                // ignore
            }
            ErrorManager.put(
                    new DetailedException(114,
                            18,
                            new String[] { (adapterName == null ? "<???>" : adapterName) },
                            "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",
                            null,    // StackTraceTag
                            t));    // tr

            return xidFactoryMap;
        }

        while (entrySet.hasNext()) {
            Map.Entry<String, String> entry = entrySet.next();
            String xaResourceClassName = entry.getKey();
            String xidFactoryClassName = entry.getValue();
            try {
                // Entries with a null key or value are skipped without any error.
                if (xaResourceClassName != null && xidFactoryClassName != null) {
                    Class<?> xaResourceClass =
                            Class.forName(xaResourceClassName, true, classLoader);
                    XidFactory factory =
                            (XidFactory) ClassHelper.newInstance(xidFactoryClassName, classLoader);
                    xidFactoryMap.put(xaResourceClass, factory);
                }
            } catch (Throwable t) {
                String adapterName = null;
                try {
                    adapterName = getAdapterName();
                } catch (Throwable tt) {
                    // ignore
                }
                ErrorManager.put(
                        new DetailedException(114,
                                19,
                                new String[] { (xidFactoryClassName == null ? "<???>" : xidFactoryClassName),
                                        (xaResourceClassName == null ? "<???>" : xaResourceClassName),
                                        (adapterName == null ? "<???>" : adapterName) },
                                "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",
                                null,    // StackTraceTag
                                t));    // tr
                return xidFactoryMap;    // return early
            }
        }

        return xidFactoryMap;
    }

    /**
     * True when at least one listener type is declared; no class is loaded here.
     */
    public boolean supportsListeners() {
        // Returns true if the adapter has listener templates.
        boolean hasListTemplates = false;

        if (this.getAdapterTypeInfo(null).listeners.size() > 0) {
            hasListTemplates = true;
        }

        return hasListTemplates;
    }

    /**
     * Stops at the first advanced template. A ClassNotFoundException ends the scan and returns
     * false, because the flag is only set immediately before the break.
     */
    public boolean supportsAdvancedListeners() {
        // Returns true if one of our listener templates is a subclass of
        // ClusterAwareConcurrentListener
        boolean hasAdvancedListener = false;

        AdapterTypeInfoImpl adapterTypeInfo = this.getAdapterTypeInfo(null);
        Iterator<String> iterator = adapterTypeInfo.listeners.keySet().iterator();
        try {
            while (iterator.hasNext()) {
                String listenerType = iterator.next();
                if (this.isListenerTemplateAdvanced(listenerType)) {
                    hasAdvancedListener = true;
                    break;
                }
            }
        } catch (ClassNotFoundException e1) {
        }

        return hasAdvancedListener;
    }

    public boolean supportsListenerType(String listenerType) {
        return this.getAdapterTypeInfo(null).listeners.containsKey(listenerType);
    }

    /**
     * The listener type must be one that supportsListenerType accepts; the stored Boolean is
     * unboxed directly.
     */
    public boolean isListenerTypeMultiNode(String listenerType) {
        return this.getAdapterTypeInfo(null).listeners.get(listenerType).booleanValue();
    }


    public boolean supportsNotificationType(String notificationType) {
        return this.getAdapterTypeInfo(null).notifications.contains(notificationType);
    }


    /**
     * The listener-notification class is only checked when the adapter declares at least one
     * listener.
     */
    public boolean supportsListenerNotifications() {
        // Returns true if the adapter has listener notifications.
        boolean hasListNotTemplates = false;

        if (this.supportsListeners()) {
            hasListNotTemplates =
                    this.hasNotificationType("com.wm.adk.notification.WmListenerNotification");
        }

        return hasListNotTemplates;
    }

    public boolean supportsPollingNotifications() {
        // Returns true if adapter has polling notifications.
        return this.hasNotificationType("com.wm.adk.notification.WmPollingNotification");
    }


    /**
     * The base class is loaded with Class.forName(name), which uses this class's loader and
     * initialises it. The candidates are loaded uninitialised through the adapter's loader. A
     * ClassNotFoundException is recorded with ErrorManager and yields false, since the loop stops
     * as soon as a match sets the flag.
     */
    private boolean hasNotificationType(String templateClassName) {

        boolean hasNotType = false;

        // The notification classes are loaded without being initialised.

        String[] tempList = this.getNotificationTemplateClassNames();

        try {
            Class<?> templateClass = Class.forName(templateClassName);

            for (int i = 0; i < tempList.length && !hasNotType; i++) {
                Class<?> tempClass = Class.forName(tempList[i], false, this.getClassLoader());

                if (templateClass.isAssignableFrom(tempClass)) {
                    hasNotType = true;
                }
            }

        } catch (ClassNotFoundException e) {
            ErrorManager.put(e);
        }

        return hasNotType;
    }

    /**
     * Returns a new array filled from the notifications collection, in that collection's toArray
     * order.
     */
    public String[] getNotificationTemplateClassNames() {
        // Returns notification class name(s).
        AdapterTypeInfoImpl adapterTypeInfo = this.getAdapterTypeInfo(null);

        String[] returnMe = new String[adapterTypeInfo.notifications.size()];
        adapterTypeInfo.notifications.toArray(returnMe);

        return returnMe;
    }

    /**
     * Splits the declared listener types into advanced and ordinary ones and returns only one
     * group. For example, advanced A and plain B give [A], while only plain B and C give [B, C].
     * Types whose classes cannot be loaded are dropped from both groups.
     */
    public String[] getListenerTemplateClassNames() {
        // Returns listener template class name(s).

        ArrayList<String> advListnerTemplates         = new ArrayList<String>();
        ArrayList<String> listnerTemplates             = new ArrayList<String>();
        
        AdapterTypeInfoImpl adapterTypeInfo = this.getAdapterTypeInfo(null);
        String[] allListenerTypes = 
            adapterTypeInfo.listeners.keySet().toArray(new String[0]);
        
        for(int i=0; i < allListenerTypes.length; i++) {
            try {
                if(this.isListenerTemplateAdvanced(allListenerTypes[i]))
                    advListnerTemplates.add(allListenerTypes[i]);
                else 
                    listnerTemplates.add(allListenerTypes[i]);
            } catch (ClassNotFoundException e) {
            }
        }

        // return the advanced listeners if they exist, otherwise the others
        if (advListnerTemplates.size() > 0) {
            return advListnerTemplates.toArray(new String[0]);
        }
        else {
            return listnerTemplates.toArray(new String[0]);            
        }
    }

    public boolean isListenerTemplateAdvanced(String litenerType) throws ClassNotFoundException {
        // check to see if this template is derived from ClusterAwareConcurrentListener

        boolean advancedTemplate = false;
        String advancedListenerClass =
                "com.wm.adk.notification.ClusterAwareConcurrentListener";

        advancedTemplate = 
            this.isSubType(advancedListenerClass, litenerType);
        return advancedTemplate;
    }

    /**
     * Both classes are loaded uninitialised through the adapter's class loader. A
     * ClassNotFoundException for either one propagates to the caller.
     */
    private boolean isSubType(String superType, String className) throws ClassNotFoundException {
        boolean advancedTemplate = false;

        // load both classes through the adapter's classloader without initialising them
        ClassLoader loader = this.getClassLoader();
        Class<?> superClass = Class.forName(superType, false, loader);
        Class<?> subClass = Class.forName(className, false, loader);

        if (superClass.isAssignableFrom(subClass)) {
            advancedTemplate = true;
        }

        return advancedTemplate;
    }

    /**
     * The loader of the adapter's concrete class is the one used for all factory, listener,
     * notification and XidFactory classes here.
     */
    public ClassLoader getClassLoader() {
        return _adapter.getClass().getClassLoader();
    }

    /**
     * The named class must be a WmNotification, otherwise the cast fails with ClassCastException.
     */
    public com.wm.adk.notification.WmNotification createNotification(String className)
            throws DetailedException {
        // Returns a new instance of notification.
        Object returnMe = ClassHelper.newInstance(className, _adapter.getClass().getClassLoader());

        return (WmNotification) returnMe;
    }

    /**
     * The named class must be a WmNotificationListener, otherwise the cast fails with
     * ClassCastException.
     */
    public com.wm.adk.notification.WmNotificationListener createListener(String className)
            throws DetailedException {
        // Returns a new instance of listener.
        Object returnMe = ClassHelper.newInstance(className, _adapter.getClass().getClassLoader());

        return (WmNotificationListener) returnMe;
    }


    /**
     * Creation goes through the current bridge, which is passed the adapter's class loader so the
     * adapter's own classes can be resolved.
     */
    public InteractionSpec createInteractionSpec(String classname) throws DetailedException {
        ClassLoader loader = _adapter.getClass().getClassLoader();
        return this.getInteractionSpecBridge().createInteractionSpec(classname, loader);
    }

    public InteractionSpecBridge getInteractionSpecBridge() {
        return _interactionSpecBridge;
    }

    public RecordFactoryBridge getRecordFactoryBridge() {
        return _recordFactoryBridge;
    }

    public String[] getUiItemNames() {
        return _adapter.getUiItemNames();
    }

    public String getUiItemUrl(String name) {
        return _adapter.getUiItemUrl(name);
    }

    public String getUiItemHelp(String name) {
        return _adapter.getUiItemHelp(name);
    }

    /**
     * Once found, the name is cached; while it is null, every call scans again. The adapter's
     * loader must be a ServerClassLoader. Each URL path is cut after the last "packages" plus one
     * character, up to the next '/'. For example, "/x/packages/WmFoo/code/jars/a.jar" yields
     * "WmFoo", which is accepted only if PackageManager knows that package.
     */
    public String getAdapterPackageName() {

        if (_packageName != null) {
            return _packageName;
        }

        try {

            ServerClassLoader scl =
                    (ServerClassLoader) _adapter.getClass().getClassLoader();
            URL[] urls = scl.getURLs();

            for (int i = 0; i < urls.length; i++) {
                String path = urls[i].getPath();

                int startIndex = path.lastIndexOf("packages");
                if (startIndex != -1) {
                    // Skips the nine characters of "packages/" so that startIndex points at the
                    // first character of the package name.
                    startIndex += 9;    //"packages".length + 1
                    int endIndex = path.indexOf('/', startIndex);
                    if (endIndex != -1) {
                        String name = path.substring(startIndex, endIndex);

                        if (PackageManager.getPackage(name) != null) {
                            _packageName = name;

                            return _packageName;
                        }
                    }
                }
            }

        } catch (Throwable t) {
            // Any failure, including a loader that is not a ServerClassLoader, leaves the name
            // null, so the next call scans again.
            _packageName = null;
        }

        // if this adapter is not part of a package then no name is found
        return _packageName;
    }

}
