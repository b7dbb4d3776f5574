// Stand-in for the webMethods Integration Server API: an adapter connection node as a deployer asset.
package com.softwareag.is.metadata.assets.ns;

import com.softwareag.is.metadata.assets.Asset;
import com.wm.app.b2b.server.Package;
import com.wm.lang.ns.NSNode;

public class AdapterConnectionAsset extends Asset
{
	public AdapterConnectionAsset(NSNode node, Package pkg)
	{
		super(node, pkg);
	}
}
