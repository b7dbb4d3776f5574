// Stand-in for the webMethods Integration Server API: the registry of recovery resource resolvers.
package com.wm.app.b2b.server.jca.transactions;

/**
 * The stand-in transaction manager keeps no transaction log, so there is nothing to recover: no
 * resolver is kept or called.
 */
public class ResourceResolver
{
	public static void registerResolver(ResourceResolverIf resolver)
	{
	}
}
