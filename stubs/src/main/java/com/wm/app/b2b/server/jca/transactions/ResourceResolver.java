// Stand-in for the webMethods Integration Server API: the registry of recovery resource resolvers.
package com.wm.app.b2b.server.jca.transactions;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the registered resolvers. The stand-in transaction manager keeps no transaction log, so
 * there is nothing to recover and no resolver is called.
 */
public class ResourceResolver
{
	private static final List<ResourceResolverIf> resolvers = new ArrayList<ResourceResolverIf>();

	public static void registerResolver(ResourceResolverIf resolver)
	{
		if (resolver == null) {
			return;
		}
		synchronized (resolvers) {
			resolvers.add(resolver);
		}
	}
}
