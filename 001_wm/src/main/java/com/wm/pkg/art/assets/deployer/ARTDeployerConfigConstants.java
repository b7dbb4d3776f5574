/*
 * String keys and display labels for deploying ART assets: the implementation type names, the
 * property keys for connections, listeners and notifications, and key/label pairs for deployment
 * UI fields. An enum gives the states an asset can be left in after deployment. The pair tables
 * refer to the single constants, so changing a key changes it in both places.
 */
package com.wm.pkg.art.assets.deployer;

/**
*Class including constants required for deployment configuration.
*<p>Class also contains constants required for deployment UI</p>
*
*/
public class ARTDeployerConfigConstants {
	
	/**
	 * Implementation type values, all five of which are gathered in IMPL_TYPES_ART.
	 */
	public static final String IMPL_TYPE_ART_SERVICE = "artservice";
	public static final String IMPL_TYPE_ART_CONNECTION = "artconnection";
	public static final String IMPL_TYPE_ART_POLLING_NOTIFICATION = "artpollingnotification";
	public static final String IMPL_TYPE_ART_LISTENER_NOTIFICATION = "artlistenernotification";
	public static final String IMPL_TYPE_ART_LISTENER = "artlistener";
	public static final String CONNECTION_ALIAS = "connectionAlias";
	public static final String LISTENER_ALIAS = "listenerName";
	public static final String NOTIFICATION_NAME = "notificationName";
	public static final String NOTIFICATION_ALIAS = "notificationNodeName";
	public static final String LISTENER_SETTINGS = "listenerSettings";
	public static final String CONNECTION_SETTINGS = "connectionSettings";
	public static final String ART_ASSET_STATE_DISPLAY = "State After Deployment";
	public static final String ART_ASSET_STATE = "art.deployment.state";
	public static final String NOTIFICATION_IMMEDIATE = "notificationImmediate";
	public static final String NOTIFICATION_INTERVAL = "notificationInterval";
	public static final String NOTIFICATION_OVERLAP = "notificationOverlap";
	public static final String NOTIFICATION_IMMEDIATE_DISPLAY = "Immediate:";
	public static final String NOTIFICATION_INTERVAL_DISPLAY = "Interval: (seconds)";
	public static final String NOTIFICATION_OVERLAP_DISPLAY = "Overlap:";
	public static final String LISTENER_RETRY_BACKOFF = "retryBackoffTimeout";
        public static final String LISTENER_RETRYLIMIT = "retryLimit";
        public static final String LISTENER_CONNECTION_DATANODE = "connDataNodeName";
	public static final String LISTENER_RETRY_BACKOFF_DISPLAY = "Retry Backoff Timeout";
        public static final String LISTENER_RETRYLIMIT_DISPLAY = "Retry Limit";
	/**
	 * Holds the five implementation types in the order they are declared above.
	 */
	public static final String[] IMPL_TYPES_ART = {IMPL_TYPE_ART_SERVICE, IMPL_TYPE_ART_CONNECTION,
		IMPL_TYPE_ART_POLLING_NOTIFICATION,IMPL_TYPE_ART_LISTENER_NOTIFICATION,IMPL_TYPE_ART_LISTENER};
	
	/**
	 * Each row pairs a property key at index 0 with its UI label at index 1.
	 */
	public static final String[][] NOTIFICATION_PROPERTIES_ART = {{NOTIFICATION_IMMEDIATE, NOTIFICATION_IMMEDIATE_DISPLAY},
		{NOTIFICATION_INTERVAL, NOTIFICATION_INTERVAL_DISPLAY},
		{NOTIFICATION_OVERLAP, NOTIFICATION_OVERLAP_DISPLAY}};
	
	/**
	 * Retry limit comes before backoff timeout, and LISTENER_CONNECTION_DATANODE has no row.
	 */
	public static final String[][] LISTENER_PROPERTIES_ART = {{LISTENER_RETRYLIMIT,LISTENER_RETRYLIMIT_DISPLAY},
		{LISTENER_RETRY_BACKOFF, LISTENER_RETRY_BACKOFF_DISPLAY}};
	
	/**
	 * One row, pairing the post-deployment state key with its label.
	 */
	public static final String[][] ART_ASSET_STATE_PROPERTY = {{ART_ASSET_STATE, ART_ASSET_STATE_DISPLAY}};
	
	/**
	 * The toString overrides return the lowercase strings "enable" and "disable", which differ
	 * from name(), so code comparing stored values must use toString.
	 */
	public static enum ASSET_STATES {
		ENABLE{
	  		public String toString() {
	  			return "enable";
	  		}
	  	},
	  	DISABLE{
	  		public String toString() {
	  			return "disable";
	  		}
	  	}
	};
}
