package com.wm.pkg.art.isproxy;

import java.net.InetAddress;

/**
 * Cluster membership of this server. The server is clustered only when the setting
 * watt.art.cluster.enabled is "true"; its node name is watt.art.cluster.nodeName or else the host name.
 */
public class ClusterManager {

	private static final String CLUSTER_ENABLED_KEY = "watt.art.cluster.enabled";
	private static final String NODE_NAME_KEY = "watt.art.cluster.nodeName";

	/**
	 * @return "true" if this server is a member of a cluster, "false" otherwise
	 */
	public static String getClusterEnabled() {
		String enabled = com.wm.util.Config.getProperty("false", CLUSTER_ENABLED_KEY);
		return "true".equalsIgnoreCase(enabled.trim()) ? "true" : "false";
	}

	/**
	 * @return the name of this server in the cluster
	 */
	public static String getNodeName() {
		String name = com.wm.util.Config.getProperty(NODE_NAME_KEY);
		if (name != null && name.trim().length() > 0) {
			return name.trim();
		}
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (Exception e) {
			return "localhost";
		}
	}
}
