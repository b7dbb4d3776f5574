// Stand-in for the webMethods Integration Server API: the bookkeeping of dependencies between nodes.
package com.wm.app.b2b.server.ns;

import com.wm.lang.ns.NSNode;

/**
 * Dependencies are read from the nodes themselves (NSNode.getDependencies) when asked for,
 * so registering a node keeps nothing.
 */
public class NSDependencyManager
{
	private static final NSDependencyManager instance = new NSDependencyManager();

	public static NSDependencyManager current()
	{
		return instance;
	}

	public void register(NSNode node)
	{
	}
}
