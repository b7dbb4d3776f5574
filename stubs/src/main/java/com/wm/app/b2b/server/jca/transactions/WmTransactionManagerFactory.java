// Stand-in for the webMethods Integration Server API: creates the server's transaction manager.
package com.wm.app.b2b.server.jca.transactions;

/**
 * Creates a thread-bound transaction manager with the given properties. The first argument is not
 * used (callers pass null).
 */
public class WmTransactionManagerFactory
{
	public static WmTransactionManager create(Object unused, TransactionManagerProperties properties)
		throws Exception
	{
		return new WmTransactionManager(properties);
	}
}
