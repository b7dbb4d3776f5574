// Stand-in for the webMethods Integration Server API: a namespace asset seen by the deployer.
package com.softwareag.is.metadata.assets;

import com.wm.app.b2b.server.Package;
import com.wm.lang.ns.NSNode;

/**
 * An asset: a namespace node of a package. Its name is the node's full name, its type the node's
 * type ("ConnectionData", "AdapterService", "AdapterRuntimeListener", "AdapterRuntimeNotification").
 */
public abstract class Asset
{
	private final NSNode node;

	protected Asset(NSNode node, Package pkg)
	{
		this.node = node;
	}

	public String getName()
	{
		return node.getNSName().getFullName();
	}

	public Object getType()
	{
		return node.getNodeTypeObj() == null ? null : node.getNodeTypeObj().getType();
	}

	public NSNode getNode()
	{
		return node;
	}
}
