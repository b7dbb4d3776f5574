// Stand-in for the webMethods Integration Server API: makes the asset of a namespace node.
package com.softwareag.is.metadata.assets;

import com.softwareag.is.metadata.assets.ns.AdapterConnectionAsset;
import com.softwareag.is.metadata.assets.ns.AdapterListenerAsset;
import com.softwareag.is.metadata.assets.ns.AdapterNotificationAsset;
import com.softwareag.is.metadata.assets.ns.AdapterServiceAsset;
import com.wm.app.b2b.server.Package;
import com.wm.lang.ns.NSNode;

/**
 * Makes the asset of an adapter node by its node type; other nodes are not assets of the stand-in
 * deployer.
 */
public class AssetFactory
{
	public AssetFactory()
	{
	}

	public Asset create(NSNode node, Package pkg) throws Exception
	{
		if (node == null) {
			throw new IllegalArgumentException("No node");
		}
		String type = node.getNodeTypeObj() == null ? null : node.getNodeTypeObj().getType();
		if ("ConnectionData".equals(type)) {
			return new AdapterConnectionAsset(node, pkg);
		}
		if ("AdapterService".equals(type)) {
			return new AdapterServiceAsset(node, pkg);
		}
		if ("AdapterRuntimeListener".equals(type)) {
			return new AdapterListenerAsset(node, pkg);
		}
		if ("AdapterRuntimeNotification".equals(type)) {
			return new AdapterNotificationAsset(node, pkg);
		}
		throw new Exception("Node " + node.getNSName() + " of type " + type + " is not an asset the deployer knows");
	}
}
