// Stand-in for the webMethods Integration Server API: the JCA connection pool for transactional adapters.
package com.wm.app.b2b.server.jca;

import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.jca.transactions.TransactionImpl;

import java.lang.reflect.Method;
import java.util.IdentityHashMap;
import java.util.Map;

import javax.resource.ResourceException;
import javax.resource.spi.LocalTransaction;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionFactory;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;
import javax.transaction.xa.XAResource;

/**
 * The pool of an adapter that supports transactions. When a connection is handed out while the
 * calling thread has a transaction, the managed connection joins it: its XAResource is enlisted
 * (XA adapters) or its LocalTransaction is begun and committed or rolled back with the transaction
 * (local-transaction adapters). The connection stays with the transaction until it ends, even if
 * its handle is closed before; then it goes back to the pool. Without a transaction on the thread,
 * a connection taken by a service begins one (an implicit transaction) to join, which ends when the
 * connection's handle is closed: it commits, or rolls back when it was marked for rollback. A
 * connection taken outside any service (e.g. a listener's) is used as it is (no enlistment).
 * <p>
 * The kind of transaction comes from the factory's queryTransactionSupportLevel() when it has one
 * (0x4 local, 0x8 or 0x10 XA); otherwise the XAResource is tried first, then the LocalTransaction.
 */
public class WmXAConnectionManager extends WmConnectionManager
{
	private static final int LOCAL = 0x4;
	private static final int XA = 0x8 | 0x10;

	private TransactionManager transactionManager;
	/** The implicit transactions this pool began, by the managed connection they were begun for. */
	private final Map<ManagedConnection, Transaction> implicit = new IdentityHashMap<ManagedConnection, Transaction>();

	public void setTransactionManager(TransactionManager tm)
	{
		this.transactionManager = tm;
	}

	void enlist(final Pooled p) throws ResourceException
	{
		TransactionManager tm = transactionManager;
		if (tm == null) {
			return;
		}
		Transaction current = null;
		boolean begun = false;
		boolean joined = false;
		try {
			current = tm.getTransaction();
			if (current == null) {
				if (InvokeState.getCurrentState().getCallStack().isEmpty()) {
					return;
				}
				tm.begin();
				current = tm.getTransaction();
				begun = true;
			}
			final Transaction tx = current;
			int status = tx.getStatus();
			if (status != Status.STATUS_ACTIVE && status != Status.STATUS_MARKED_ROLLBACK) {
				return;
			}
			int level = supportLevel(getFactory());
			boolean enlisted = false;
			if (level < 0 || (level & XA) != 0) {
				XAResource xar = xaResource(p);
				if (xar != null) {
					tx.enlistResource(xar);
					enlisted = true;
				}
			}
			if (!enlisted && (level < 0 || (level & LOCAL) != 0)) {
				LocalTransaction lt = localTransaction(p);
				if (lt != null) {
					if (!(tx instanceof TransactionImpl)) {
						throw new ResourceException("A local transaction can only join a transaction of the server's transaction manager");
					}
					((TransactionImpl) tx).enlistLocalTransaction(lt);
					enlisted = true;
				}
			}
			if (!enlisted) {
				return;
			}
			if (begun) {
				synchronized (lock) {
					implicit.put(p.mc, tx);
				}
			}
			setTransaction(p, tx);
			tx.registerSynchronization(new Synchronization() {
				public void beforeCompletion() {
				}

				public void afterCompletion(int status) {
					transactionEnded(p, tx);
				}
			});
			joined = true;
		} catch (RollbackException e) {
			throw resourceException("The transaction is marked for rollback: the connection of " + name()
				+ " cannot join it", e);
		} catch (SystemException e) {
			throw resourceException("The connection of " + name() + " could not join the transaction", e);
		} catch (NotSupportedException e) {
			throw resourceException("The connection of " + name() + " could not begin a transaction", e);
		} finally {
			if (begun && !joined) {
				synchronized (lock) {
					implicit.remove(p.mc);
				}
				try {
					current.rollback();
				} catch (Throwable t) {
					// nothing joined it
				}
			}
		}
	}

	/** The handle was closed: the implicit transaction begun for the connection ends. */
	void handleClosed(ManagedConnection mc)
	{
		Transaction tx;
		synchronized (lock) {
			tx = implicit.remove(mc);
		}
		super.handleClosed(mc);
		if (tx == null) {
			return;
		}
		try {
			if (tx.getStatus() == Status.STATUS_ACTIVE) {
				tx.commit();
			} else {
				tx.rollback();
			}
		} catch (Exception e) {
			throw new RuntimeException("The implicit transaction of " + name() + " could not end: " + e.getMessage(), e);
		}
	}

	void abandon(Pooled p)
	{
		Object tx;
		synchronized (lock) {
			tx = p.transaction;
		}
		if (tx instanceof Transaction) {
			try {
				((Transaction) tx).setRollbackOnly();
			} catch (Throwable t) {
				// the transaction already ended
			}
		}
	}

	private static XAResource xaResource(Pooled p)
	{
		try {
			return p.mc.getXAResource();
		} catch (ResourceException e) {
			return null;
		}
	}

	private static LocalTransaction localTransaction(Pooled p)
	{
		try {
			return p.mc.getLocalTransaction();
		} catch (ResourceException e) {
			return null;
		}
	}

	/** The factory's queryTransactionSupportLevel(), or -1 when it has none. */
	private static int supportLevel(ManagedConnectionFactory mcf)
	{
		if (mcf == null) {
			return -1;
		}
		try {
			Method m = mcf.getClass().getMethod("queryTransactionSupportLevel");
			Object level = m.invoke(mcf);
			return level instanceof Integer ? ((Integer) level).intValue() : -1;
		} catch (Exception e) {
			return -1;
		}
	}

	private static ResourceException resourceException(String message, Throwable cause)
	{
		ResourceException e = new ResourceException(message + ": " + cause.getMessage());
		e.initCause(cause);
		return e;
	}
}
