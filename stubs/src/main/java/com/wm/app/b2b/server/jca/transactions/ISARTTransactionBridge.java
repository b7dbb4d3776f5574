// Stand-in for the webMethods Integration Server API: where the server learns the adapter runtime's transaction manager.
package com.wm.app.b2b.server.jca.transactions;

import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.TransactionManager;

/**
 * Holds the adapter runtime's transaction manager. It can be set once: a second call fails with
 * IllegalStateException.
 * <p>
 * The server asks it how many transactions the thread has when a top-level invocation begins
 * (threadTransactions), and when the invocation ends, after its completion listeners, ends the
 * transactions begun since (endThreadTransactions): an active one commits, one marked for
 * rollback rolls back; when the invocation failed, every one of them rolls back.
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

	public int threadTransactions()
	{
		WmTransactionManager tm = manager();
		return tm == null ? 0 : tm.transactionCount();
	}

	/** Ends the thread's transactions above the first count ones, the last begun first. */
	public void endThreadTransactions(int count, boolean failed)
	{
		WmTransactionManager tm = manager();
		while (tm != null && tm.transactionCount() > count) {
			TransactionImpl top = tm.current(false);
			try {
				if (failed && top.getStatus() == Status.STATUS_ACTIVE) top.setRollbackOnly();
			} catch (SystemException e) {
				throw new IllegalStateException(e);
			}
			tm.cleanTopTransaction();
		}
	}

	private synchronized WmTransactionManager manager()
	{
		return artTransactionManager instanceof WmTransactionManager ? (WmTransactionManager) artTransactionManager : null;
	}
}
