// Stand-in for the webMethods Integration Server API: gives a transaction to enlist resources in.
package com.wm.app.b2b.server.jca.transactions;

import javax.transaction.Transaction;

/**
 * create returns the calling thread's current transaction of the manager; when the thread has
 * none, a new transaction with the given timeout (ms) that is not bound to any thread. The second
 * argument is not used (callers pass null).
 */
public class TranFactory
{
	public static Transaction create(WmTransactionManager tm, Object unused, long timeoutMillis)
		throws Exception
	{
		if (tm == null) {
			throw new IllegalArgumentException("No transaction manager");
		}
		Transaction current = tm.getTransaction();
		if (current != null) {
			return current;
		}
		return new TransactionImpl(tm, timeoutMillis);
	}
}
