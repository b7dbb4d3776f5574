// Stand-in for the webMethods Integration Server API: an adapter listener node as a deployer asset.
package com.softwareag.is.metadata.assets.ns;

import com.softwareag.is.metadata.assets.Asset;
import com.wm.app.b2b.server.Package;
import com.wm.lang.ns.NSNode;

public class AdapterListenerAsset extends Asset
{
	public AdapterListenerAsset(NSNode node, Package pkg)
	{
		super(node, pkg);
	}
}
