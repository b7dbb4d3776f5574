/*
 * Supplies the English user interface texts of the adapter runtime as key/text pairs read through
 * Java's ListResourceBundle. They cover the display names and descriptions of its node types, the
 * menu entries of an adapter type's administration menu, the words shown for booleans and
 * connection states in the connection lists, the cluster polling modes, and the labels and help
 * texts of the connection pool settings. A lookup such as getString("Cluster.mode.standby") finds
 * its text through getContents.
 */
package com.wm.pkg.art.i18n.resources;

import java.util.ListResourceBundle;

/**
 * This class holds the user interface texts of the adapter runtime: the
 * names of its namespace node types, its administration menu, the connection
 * manager properties, the connection states and the cluster polling modes.
 */
public class AdapterRuntimeUiResourceBundle extends ListResourceBundle {

    /**
     * Returns the shared array itself rather than a copy; ListResourceBundle reads it into its
     * lookup table on first use, so changing the array afterwards may not show up.
     */
    public Object[][] getContents() {
	return contents;
    }

    /**
     * Each row is a key and its text; ListResourceBundle rejects a null key or text with a
     * NullPointerException and, for a repeated key, keeps the later row. The timeout labels state
     * their unit, milliseconds for the block and expire timeouts and seconds for the startup
     * backoff, so a changed unit must be changed in both the label and the description.
     */
    static final Object[][] contents = {
		// namespace node types
		{"AdapterRuntime.displayInfo", "An element managed by the adapter runtime."},
		{"ConnectionData.displayName", "Adapter Connection"},
		{"ConnectionData.displayInfo", "A connection of an adapter to its external system."},
		{"AdapterService.displayName", "Adapter Service"},
		{"AdapterService.displayInfo", "A service that runs an operation of an adapter over one of its connections."},
		{"Listener.displayName", "Adapter Listener"},
		{"Notification.displayName", "Adapter Notification"},

		// administration menu of an adapter type
		{"Deployment.Service.connectionNameMenu", "Connections"},
		{"Deployment.Service.pollingNotificationNameMenu", "Polling Notifications"},
		{"Deployment.Service.listenerNameMenu", "Listeners"},
		{"Deployment.Service.listenerNotificationNameMenu", "Listener Notifications"},
		{"Deployment.Service.aboutMenu", "About"},

		// values shown in the connection lists
		{"ARTAdmin.true.display", "Yes"},
		{"ARTAdmin.false.display", "No"},
		{"ARTAdmin.enabled.display", "Enabled"},
		{"ARTAdmin.pendingEnabled.display", "Pending Enabled"},
		{"ARTAdmin.disabled.display", "Disabled"},
		{"ARTAdmin.unknown.display", "Unknown"},
		{"ARTAdmin.shuttingdown.display", "Shutting Down"},

		// cluster polling modes
		{"Cluster.mode.disable", "Disabled"},
		{"Cluster.mode.standby", "Standby"},
		{"Cluster.mode.distribute", "Distributed"},

		// connection manager properties
		{"WmConnectionManager.poolable.displayName", "Enable Connection Pooling"},
		{"WmConnectionManager.poolable.description", "Whether the connections are kept in a pool and reused (true or false)."},
		{"WmConnectionManager.minimumPoolSize.displayName", "Minimum Pool Size"},
		{"WmConnectionManager.minimumPoolSize.description", "The number of connections the pool keeps open at least."},
		{"WmConnectionManager.maximumPoolSize.displayName", "Maximum Pool Size"},
		{"WmConnectionManager.maximumPoolSize.description", "The largest number of connections the pool may hold."},
		{"WmConnectionManager.poolIncrementSize.displayName", "Pool Increment Size"},
		{"WmConnectionManager.poolIncrementSize.description", "The number of connections added to the pool when it needs more."},
		{"WmConnectionManager.blockingTimeout.displayName", "Block Timeout (msec)"},
		{"WmConnectionManager.blockingTimeout.description", "How long, in milliseconds, a request waits for a free connection."},
		{"WmConnectionManager.expireTimeout.displayName", "Expire Timeout (msec)"},
		{"WmConnectionManager.expireTimeout.description", "How long, in milliseconds, an unused connection stays in the pool before it is closed."},
		{"WmConnectionManager.startupRetryCount.displayName", "Startup Retry Count"},
		{"WmConnectionManager.startupRetryCount.description", "How many times starting the connection is tried again when it fails."},
		{"WmConnectionManager.startupBackoffSecs.displayName", "Startup Backoff Timeout (sec)"},
		{"WmConnectionManager.startupBackoffSecs.description", "How many seconds to wait between two attempts to start the connection."}
    };
} // end AdapterRuntimeUiResourceBundle
