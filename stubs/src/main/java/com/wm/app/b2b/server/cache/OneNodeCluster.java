// Stand-in for the webMethods Integration Server API: the Terracotta cluster of the cache managers (here: a cluster of this server only).
package com.wm.app.b2b.server.cache;

import java.net.InetAddress;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.sf.ehcache.cluster.CacheCluster;
import net.sf.ehcache.cluster.ClusterNode;
import net.sf.ehcache.cluster.ClusterScheme;
import net.sf.ehcache.cluster.ClusterTopologyListener;

/**
 * A Terracotta cluster that has one node, this server, and is always online. The node's id and
 * host name are this machine's host name, its address this machine's address. The topology
 * listeners added are kept; no node ever joins or leaves, so none is called.
 */
class OneNodeCluster implements CacheCluster, ClusterNode
{
	static final OneNodeCluster INSTANCE = new OneNodeCluster();

	private final String hostName;
	private final String ip;
	private final List<ClusterTopologyListener> listeners = new CopyOnWriteArrayList<ClusterTopologyListener>();

	private OneNodeCluster()
	{
		String name = "localhost";
		String address = "127.0.0.1";
		try {
			InetAddress local = InetAddress.getLocalHost();
			name = local.getHostName();
			address = local.getHostAddress();
		} catch (Exception e) {
			// no name service: the loopback names this machine
		}
		hostName = name;
		ip = address;
	}

	public ClusterScheme getScheme()
	{
		return ClusterScheme.TERRACOTTA;
	}

	public ClusterNode getCurrentNode()
	{
		return this;
	}

	public ClusterNode waitUntilNodeJoinsCluster()
	{
		return this;
	}

	public Collection<ClusterNode> getNodes()
	{
		return Collections.<ClusterNode>singletonList(this);
	}

	public boolean isClusterOnline()
	{
		return true;
	}

	public boolean addTopologyListener(ClusterTopologyListener listener)
	{
		return listener != null && listeners.add(listener);
	}

	public boolean removeTopologyListener(ClusterTopologyListener listener)
	{
		return listeners.remove(listener);
	}

	public List<ClusterTopologyListener> getTopologyListeners()
	{
		return listeners;
	}

	public String getId()
	{
		return hostName;
	}

	public String getHostname()
	{
		return hostName;
	}

	public String getIp()
	{
		return ip;
	}
}
