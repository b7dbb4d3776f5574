package com.wm.pkg.art.ns;

import com.wm.adk.notification.WmNotificationListener;
import com.wm.adk.notification.WmRequiresConnection;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.ns.NSPluginNodeFactory;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.pkg.art.AdapterRuntimeGlobals;
import com.wm.pkg.art.deployment.AdapterType;
import com.wm.pkg.art.deployment.AdapterTypeManager;
import com.wm.pkg.art.error.DetailedException;
import com.wm.pkg.art.error.ErrorManager;
import com.wm.pkg.art.util.ExtendedListenerUtils;
import com.wm.util.Values;

import java.io.IOException;
import java.util.Locale;

/**
 * Factory for creating instances of ListenerNode from individual node definitions.
 */
public class ListenerFactory implements NSPluginNodeFactory {

    /**
     * Called by the IS namespace manager to enable the plugin factory to convert the
     * generic representation of a listener node defined in the NDF file into an instance
     * of ListenerNode.
     *
     * @param pkg        package for which the node should be instantiated
     * @param name        name of the node to instantiate
     * @param data        values representing configuration data for the node (from the NDF file)
     *
     * @return            a node instance; in the event of a failure the node (if it was created) carries
     *                    the error and the actual exception is passed to ErrorManager with the
     *                    name of the node as an argument.
     */
    public NSNode createFromNodeDef(com.wm.app.b2b.server.Package pkg, NSName name, Values data) {
        ListenerNode node = null;
        try {
            node = new ClusterAwareListenerNode(Namespace.current(), pkg, name);
            node.setValues(data);
            node.setNSName(name);
            ListenerManager.getManager().cacheNode(node);
        }
        catch(RuntimeException t) {
            if(node != null)
                node.setError(t);
            ErrorManager.put(t, name.getFullName());
        }
        return node;
    }
    
    public static ListenerNode createListener(com.wm.app.b2b.server.Package pkg, NSName name, String listenerClassName,
            String adapterTypeName, String connDataNodeName, IData properties, boolean addToNamespace) throws IOException, DetailedException {
        Namespace ns = Namespace.current();

        if (ARTNSNodeUtil.ARTnodeExists(pkg, name) == true) {
            throw new DetailedException(
                115,
                3215, new String[]{name.getFullName()}, "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle");
        }

        // Look up the adapter type
        AdapterType adapter = AdapterTypeManager.getAdapterType(adapterTypeName);
        
        if (adapter == null) {
            throw new DetailedException(114,
                           3,
                           new String[] {adapterTypeName}, "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle");
        }

        WmNotificationListener listener = adapter.createListener(listenerClassName);
        if (listener instanceof WmRequiresConnection) {
            if (connDataNodeName == null) {
                throw new DetailedException(115,
                               3271,
                               new String[] {listenerClassName}, "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle");
            }
        }
        else {
            if (connDataNodeName != null) {
                throw new DetailedException(115,
                               3270,
                               new String[] {listenerClassName}, "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle");
            }
        }

        ListenerNode node = null;
        if (adapter.supportsAdvancedListeners()) {
            node = new ClusterAwareListenerNode(ns, pkg, name);
        }
        else {
            node = new ListenerNode(ns, pkg, name);
        }

        IData data = IDataFactory.create(new Object[][] {
            {"listenerClassName", listenerClassName},
            {"adapterTypeName", adapterTypeName},
            {"connDataNodeName", connDataNodeName},
            {"listenerEnabled", new Boolean(false)},
            {"listenerProperties", properties}
        });

        node.setNodePropertiesFromIData(data);
        if (addToNamespace) {
            pkg.getStore().addToNode(name, "node.ndf", node.getValues());
            Namespace.current().putNode(node, pkg);
        }
        ListenerManager.getManager().cacheNode(node);
        if (Server.isRunning()) {
            String tempListnerNodeName = node.getNSName().getFullName();
            try {
                Object[][] entries = { { "listenerNodeName", tempListnerNodeName } };
                IData notifyData = IDataFactory.create(entries);

                ExtendedListenerUtils.updateRegisteredNotifications(notifyData);
            }
            catch (Exception ex) {
                ErrorManager.put(ex, tempListnerNodeName);
            }
        }
        return node;
    }

    public String getNSType() {
        return "AdapterRuntimeListener";
    }

    final String DISPLAY_NAME_KEY = "Listener.displayName";
    final String DISPLAY_INFO_KEY = "AdapterRuntime.displayInfo";

    public String getDisplayName(Locale l) {
        return  AdapterRuntimeGlobals.UI_RESOURCE_MANAGER.getStringResource(DISPLAY_NAME_KEY, l);
    }

    public String getDisplayInfo(Locale l) {
        return  AdapterRuntimeGlobals.UI_RESOURCE_MANAGER.getStringResource(DISPLAY_INFO_KEY, l);
    }

} // ListenerFactory
