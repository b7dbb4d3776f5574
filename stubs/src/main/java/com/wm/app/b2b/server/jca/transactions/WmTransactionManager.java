// Stand-in for the webMethods Integration Server API: the server's JTA transaction manager.
package com.wm.app.b2b.server.jca.transactions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.InvalidTransactionException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

/**
 * A thread-bound JTA transaction manager. Each thread has a stack of transactions: begin pushes a
 * new transaction (a begin inside a transaction starts another, independent one on top), and
 * commit, rollback, setRollbackOnly and getTransaction act on the top one. A transaction leaves
 * the stack when it completes. See TransactionImpl for how a transaction commits.
 * <p>
 * Timeouts: setTransactionTimeout(seconds) sets the timeout of the transactions the thread begins
 * next and restarts the clock of its current transaction; 0 restores the default (the properties'
 * default timeout, none if not positive), -1 means no timeout. A transaction past its timeout is
 * marked for rollback.
 */
public class WmTransactionManager implements TransactionManager
{
	private final ThreadLocal<List<TransactionImpl>> transactions = new ThreadLocal<List<TransactionImpl>>() {
		protected List<TransactionImpl> initialValue() {
			return new ArrayList<TransactionImpl>();
		}
	};
	private final ThreadLocal<Long> threadTimeout = new ThreadLocal<Long>();
	private final Map<Class, XidFactory> xidFactories = new ConcurrentHashMap<Class, XidFactory>();
	private final long defaultTimeoutMillis;
	private final boolean throwRuntimeExceptions;

	protected WmTransactionManager(TransactionManagerProperties properties)
	{
		int dflt = properties == null ? 0 : properties.getDefaultTimeout();
		defaultTimeoutMillis = dflt > 0 ? dflt : 0;
		throwRuntimeExceptions = properties != null && properties.isThrowRunTimeExcp();
	}

	public void begin() throws NotSupportedException, SystemException
	{
		bind(new TransactionImpl(this, timeoutMillis()));
	}

	public void commit() throws RollbackException, HeuristicMixedException, HeuristicRollbackException,
		SecurityException, IllegalStateException, SystemException
	{
		current(true).commit();
	}

	public void rollback() throws IllegalStateException, SecurityException, SystemException
	{
		current(true).rollback();
	}

	public void setRollbackOnly() throws IllegalStateException, SystemException
	{
		current(true).setRollbackOnly();
	}

	public int getStatus() throws SystemException
	{
		TransactionImpl tx = current(false);
		return tx == null ? Status.STATUS_NO_TRANSACTION : tx.getStatus();
	}

	public Transaction getTransaction() throws SystemException
	{
		return current(false);
	}

	public void setTransactionTimeout(int seconds) throws SystemException
	{
		if (seconds < -1) {
			throw new SystemException("Not a transaction timeout: " + seconds);
		}
		if (seconds == 0) {
			threadTimeout.remove();
		} else {
			threadTimeout.set(Long.valueOf(seconds < 0 ? -1L : seconds * 1000L));
		}
		TransactionImpl tx = current(false);
		if (tx != null) {
			tx.setTimeout(timeoutMillis());
		}
	}

	/** No caller suspends a transaction. */
	public Transaction suspend() throws SystemException
	{
		throw new SystemException("not supported");
	}

	public void resume(Transaction tobj) throws InvalidTransactionException, IllegalStateException, SystemException
	{
		throw new SystemException("not supported");
	}

	/**
	 * Ends the thread's top transaction and unbinds it: an active one commits, one marked for
	 * rollback (or timed out) rolls back, one that already completed is only unbound. A failure
	 * surfaces as an unchecked exception when the properties ask for runtime exceptions, and is
	 * otherwise written to stderr.
	 */
	public void cleanTopTransaction()
	{
		TransactionImpl tx = current(false);
		if (tx == null) {
			return;
		}
		try {
			int s = tx.getStatus();
			if (s == Status.STATUS_ACTIVE) {
				tx.commit();
			} else if (s == Status.STATUS_MARKED_ROLLBACK) {
				tx.rollback();
			}
		} catch (Exception e) {
			if (throwRuntimeExceptions) {
				throw new RuntimeException("Transaction could not complete: " + e.getMessage(), e);
			}
			System.err.println("Transaction could not complete: " + e);
		} finally {
			unbind(tx);
		}
	}

	/** Branch Xids of the XA resources of this class are made by this factory. */
	public void setXidFactory(Class xaResourceClass, XidFactory factory)
	{
		if (xaResourceClass == null) {
			return;
		}
		if (factory == null) {
			xidFactories.remove(xaResourceClass);
		} else {
			xidFactories.put(xaResourceClass, factory);
		}
	}

	/** The factory registered for the class or its nearest superclass, or null. */
	XidFactory getXidFactory(Class c)
	{
		for (; c != null; c = c.getSuperclass()) {
			XidFactory f = xidFactories.get(c);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	/** The thread's current transaction, or null. */
	TransactionImpl current(boolean required)
	{
		List<TransactionImpl> list = transactions.get();
		synchronized (list) {
			if (!list.isEmpty()) {
				return list.get(list.size() - 1);
			}
		}
		if (required) {
			throw new IllegalStateException("No transaction is associated with the current thread");
		}
		return null;
	}

	/** How many transactions the current thread has. */
	int transactionCount()
	{
		List<TransactionImpl> list = transactions.get();
		synchronized (list) {
			return list.size();
		}
	}

	long timeoutMillis()
	{
		Long t = threadTimeout.get();
		if (t == null) {
			return defaultTimeoutMillis;
		}
		return t.longValue();
	}

	private void bind(TransactionImpl tx)
	{
		List<TransactionImpl> list = transactions.get();
		synchronized (tx) {
			synchronized (list) {
				list.add(tx);
			}
			tx.owner = list;
		}
	}

	void unbind(TransactionImpl tx)
	{
		synchronized (tx) {
			List<TransactionImpl> list = tx.owner;
			if (list != null) {
				synchronized (list) {
					list.remove(tx);
				}
				tx.owner = null;
			}
		}
	}
}
