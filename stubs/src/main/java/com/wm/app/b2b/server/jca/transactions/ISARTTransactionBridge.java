// Stand-in for the webMethods Integration Server API: where the server learns the adapter runtime's transaction manager.
package com.wm.app.b2b.server.jca.transactions;

import javax.transaction.TransactionManager;

/**
 * Holds the adapter runtime's transaction manager. It can be set once: a second call fails with
 * IllegalStateException.
 */
public class ISARTTransactionBridge
{
	private static final ISARTTransactionBridge instance = new ISARTTransactionBridge();

	private TransactionManager artTransactionManager;

	public static ISARTTransactionBridge getInstance()
	{
		return instance;
	}

	public synchronized void setARTTransactionManager(TransactionManager tm)
	{
		if (artTransactionManager != null) {
			throw new IllegalStateException("The adapter runtime's transaction manager is already set");
		}
		artTransactionManager = tm;
	}
}
