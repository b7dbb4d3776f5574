// Stand-in for the webMethods Integration Server API: a JTA transaction of the server's transaction manager.
package com.wm.app.b2b.server.jca.transactions;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import javax.resource.ResourceException;
import javax.resource.spi.LocalTransaction;
import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * A transaction over XA resources (each its own branch of the global Xid), local transactions and
 * synchronizations.
 * <p>
 * commit: a transaction marked for rollback (or past its timeout) is rolled back and
 * RollbackException is thrown. Otherwise the synchronizations' beforeCompletion run, the branches
 * still associated are ended (TMSUCCESS), and then: one XA branch alone is committed in one phase,
 * one local transaction alone is committed, and anything more is committed in two phases: every
 * XA branch is prepared (read-only ones drop out; a failed prepare rolls everything back), the
 * local transactions are committed next (last resource: a failure of the first one rolls the
 * prepared branches back), then the prepared branches are committed. afterCompletion runs last,
 * and the transaction leaves the thread it was bound to.
 */
public class TransactionImpl implements Transaction
{
	private static final int FORMAT_ID = 0x574D5458;
	private static final AtomicLong SEQUENCE = new AtomicLong();

	private static final class Branch
	{
		final XAResource resource;
		final Xid xid;
		boolean ended;

		Branch(XAResource resource, Xid xid)
		{
			this.resource = resource;
			this.xid = xid;
		}
	}

	private final WmTransactionManager tm;
	private final Xid xid;
	private final List<Branch> branches = new ArrayList<Branch>();
	private final List<LocalTransaction> locals = new ArrayList<LocalTransaction>();
	private final List<Synchronization> synchronizations = new ArrayList<Synchronization>();
	private int status = Status.STATUS_ACTIVE;
	private long deadline;
	private boolean timedOut;
	private int nextBranch = 1;
	/** The thread transaction list this transaction is bound to, or null. */
	List<TransactionImpl> owner;

	TransactionImpl(WmTransactionManager tm, long timeoutMillis)
	{
		this.tm = tm;
		ByteBuffer gtrid = ByteBuffer.allocate(24);
		UUID uuid = UUID.randomUUID();
		gtrid.putLong(uuid.getMostSignificantBits());
		gtrid.putLong(uuid.getLeastSignificantBits());
		gtrid.putLong(SEQUENCE.incrementAndGet());
		this.xid = new SimpleXid(FORMAT_ID, gtrid.array(), new byte[0]);
		setTimeout(timeoutMillis);
	}

	/** Restarts the timeout clock: 0 or less means no timeout. */
	synchronized void setTimeout(long timeoutMillis)
	{
		deadline = timeoutMillis > 0 ? System.currentTimeMillis() + timeoutMillis : 0;
	}

	public synchronized int getStatus()
	{
		if (status == Status.STATUS_ACTIVE && deadline > 0 && System.currentTimeMillis() > deadline) {
			status = Status.STATUS_MARKED_ROLLBACK;
			timedOut = true;
		}
		return status;
	}

	/** The XA resources currently associated with the transaction (not ended). */
	public synchronized XAResource[] getEnlistedResources()
	{
		List<XAResource> list = new ArrayList<XAResource>();
		for (Branch b : branches) {
			if (!b.ended) {
				list.add(b.resource);
			}
		}
		return list.toArray(new XAResource[list.size()]);
	}

	public synchronized boolean enlistResource(XAResource xaRes)
		throws RollbackException, IllegalStateException, SystemException
	{
		if (xaRes == null) {
			throw new SystemException("No XAResource to enlist");
		}
		checkActive();
		Branch b = find(xaRes);
		try {
			if (b != null) {
				if (b.ended) {
					xaRes.start(b.xid, XAResource.TMJOIN);
					b.ended = false;
				}
				return true;
			}
			b = new Branch(xaRes, branchXid(xaRes));
			xaRes.start(b.xid, XAResource.TMNOFLAGS);
			branches.add(b);
			return true;
		} catch (XAException e) {
			throw systemException("The XAResource could not join transaction " + xid, e);
		}
	}

	public synchronized boolean delistResource(XAResource xaRes, int flag)
		throws IllegalStateException, SystemException
	{
		Branch b = find(xaRes);
		if (b == null || b.ended) {
			return false;
		}
		// A transaction that is no longer active or marked for rollback makes this stub return
		// false, whereas the JTA Transaction.delistResource contract declares
		// IllegalStateException for a transaction that is inactive.
		if (status != Status.STATUS_ACTIVE && status != Status.STATUS_MARKED_ROLLBACK) {
			return false;
		}
		if (flag != XAResource.TMSUCCESS && flag != XAResource.TMFAIL) {
			throw new SystemException("Not a delist flag: " + flag);
		}
		b.ended = true;
		try {
			b.resource.end(b.xid, flag);
		} catch (XAException e) {
			status = Status.STATUS_MARKED_ROLLBACK;
			throw systemException("The XAResource could not leave transaction " + xid, e);
		}
		if (flag == XAResource.TMFAIL) {
			status = Status.STATUS_MARKED_ROLLBACK;
		}
		return true;
	}

	/**
	 * Begins the local transaction of a connection; it is committed or rolled back with this
	 * transaction.
	 */
	public synchronized void enlistLocalTransaction(LocalTransaction localTransaction)
		throws RollbackException, IllegalStateException, SystemException
	{
		checkActive();
		try {
			localTransaction.begin();
		} catch (ResourceException e) {
			throw systemException("The local transaction could not begin in transaction " + xid, e);
		}
		locals.add(localTransaction);
	}

	public synchronized void registerSynchronization(Synchronization sync)
		throws RollbackException, IllegalStateException, SystemException
	{
		if (sync == null) {
			throw new SystemException("No synchronization to register");
		}
		checkActive();
		synchronizations.add(sync);
	}

	public synchronized void setRollbackOnly() throws IllegalStateException, SystemException
	{
		int s = getStatus();
		if (s == Status.STATUS_ACTIVE || s == Status.STATUS_PREPARING) {
			status = Status.STATUS_MARKED_ROLLBACK;
		} else if (s != Status.STATUS_MARKED_ROLLBACK) {
			throw new IllegalStateException("Transaction " + xid + " is " + statusName(s));
		}
	}

	public synchronized void commit() throws RollbackException, HeuristicMixedException,
		HeuristicRollbackException, SecurityException, IllegalStateException, SystemException
	{
		int s = getStatus();
		if (s != Status.STATUS_ACTIVE && s != Status.STATUS_MARKED_ROLLBACK) {
			throw new IllegalStateException("Transaction " + xid + " is " + statusName(s));
		}
		try {
			if (s == Status.STATUS_MARKED_ROLLBACK) {
				rollbackResources();
				throw new RollbackException("Transaction " + xid
					+ (timedOut ? " timed out" : " was marked for rollback") + " and has been rolled back");
			}
			Throwable failure = beforeCompletion();
			if (failure == null && getStatus() == Status.STATUS_MARKED_ROLLBACK) {
				failure = new IllegalStateException(timedOut ? "timed out" : "marked for rollback");
			}
			if (failure == null) {
				failure = endBranches();
			}
			if (failure != null) {
				rollbackResources();
				throw rollbackException("Transaction " + xid + " has been rolled back", failure);
			}
			commitResources();
		} finally {
			completed();
		}
	}

	public synchronized void rollback() throws IllegalStateException, SystemException
	{
		int s = getStatus();
		if (s != Status.STATUS_ACTIVE && s != Status.STATUS_MARKED_ROLLBACK) {
			throw new IllegalStateException("Transaction " + xid + " is " + statusName(s));
		}
		try {
			rollbackResources();
		} finally {
			completed();
		}
	}

	private Throwable beforeCompletion()
	{
		for (int i = 0; i < synchronizations.size(); i++) {
			try {
				synchronizations.get(i).beforeCompletion();
			} catch (Throwable t) {
				status = Status.STATUS_MARKED_ROLLBACK;
				return t;
			}
		}
		return null;
	}

	private Throwable endBranches()
	{
		for (Branch b : branches) {
			if (!b.ended) {
				try {
					b.resource.end(b.xid, XAResource.TMSUCCESS);
					b.ended = true;
				} catch (XAException e) {
					return e;
				}
			}
		}
		return null;
	}

	private void commitResources() throws RollbackException, HeuristicMixedException, HeuristicRollbackException
	{
		if (branches.isEmpty() && locals.isEmpty()) {
			status = Status.STATUS_COMMITTED;
			return;
		}
		if (branches.size() == 1 && locals.isEmpty()) {
			status = Status.STATUS_COMMITTING;
			Branch b = branches.get(0);
			try {
				b.resource.commit(b.xid, true);
				status = Status.STATUS_COMMITTED;
			} catch (XAException e) {
				if (!isRollbackCode(e.errorCode)) {
					rollbackQuietly(b);
				}
				status = Status.STATUS_ROLLEDBACK;
				throw rollbackException("The resource could not commit transaction " + xid, e);
			}
			return;
		}
		if (branches.isEmpty() && locals.size() == 1) {
			status = Status.STATUS_COMMITTING;
			try {
				locals.get(0).commit();
				status = Status.STATUS_COMMITTED;
			} catch (ResourceException e) {
				rollbackQuietly(locals.get(0));
				status = Status.STATUS_ROLLEDBACK;
				throw rollbackException("The local transaction of transaction " + xid + " could not commit", e);
			}
			return;
		}

		status = Status.STATUS_PREPARING;
		List<Branch> prepared = new ArrayList<Branch>();
		for (int i = 0; i < branches.size(); i++) {
			Branch b = branches.get(i);
			try {
				if (b.resource.prepare(b.xid) == XAResource.XA_OK) {
					prepared.add(b);
				}
			} catch (XAException e) {
				for (Branch r : prepared) {
					rollbackQuietly(r);
				}
				for (int j = i + 1; j < branches.size(); j++) {
					rollbackQuietly(branches.get(j));
				}
				if (!isRollbackCode(e.errorCode)) {
					rollbackQuietly(b);
				}
				for (LocalTransaction lt : locals) {
					rollbackQuietly(lt);
				}
				status = Status.STATUS_ROLLEDBACK;
				throw rollbackException("A resource could not prepare transaction " + xid, e);
			}
		}
		status = Status.STATUS_PREPARED;

		status = Status.STATUS_COMMITTING;
		int localsCommitted = 0;
		for (int i = 0; i < locals.size(); i++) {
			try {
				locals.get(i).commit();
				localsCommitted++;
			} catch (ResourceException e) {
				for (int j = i; j < locals.size(); j++) {
					rollbackQuietly(locals.get(j));
				}
				if (localsCommitted == 0) {
					for (Branch r : prepared) {
						rollbackQuietly(r);
					}
					status = Status.STATUS_ROLLEDBACK;
					throw rollbackException("The local transaction of transaction " + xid + " could not commit", e);
				}
				for (Branch r : prepared) {
					commitQuietly(r);
				}
				status = Status.STATUS_COMMITTED;
				throw heuristicMixed("A local transaction of transaction " + xid
					+ " could not commit after another one had committed", e);
			}
		}

		Throwable failure = null;
		int committed = localsCommitted;
		for (Branch b : prepared) {
			try {
				b.resource.commit(b.xid, false);
				committed++;
			} catch (XAException e) {
				if (failure == null) {
					failure = e;
				}
			}
		}
		status = Status.STATUS_COMMITTED;
		if (failure != null) {
			if (committed == 0) {
				HeuristicRollbackException e = new HeuristicRollbackException(
					"No resource of transaction " + xid + " could commit");
				e.initCause(failure);
				throw e;
			}
			throw heuristicMixed("Some resources of transaction " + xid + " could not commit", failure);
		}
	}

	private void rollbackResources()
	{
		status = Status.STATUS_ROLLING_BACK;
		for (Branch b : branches) {
			if (!b.ended) {
				try {
					b.resource.end(b.xid, XAResource.TMFAIL);
				} catch (Throwable t) {
					// rolled back below anyway
				}
				b.ended = true;
			}
			rollbackQuietly(b);
		}
		for (LocalTransaction lt : locals) {
			rollbackQuietly(lt);
		}
		status = Status.STATUS_ROLLEDBACK;
	}

	/** Runs afterCompletion and unbinds the transaction from its thread. */
	private void completed()
	{
		List<Synchronization> list = new ArrayList<Synchronization>(synchronizations);
		int s = status;
		for (Synchronization sync : list) {
			try {
				sync.afterCompletion(s);
			} catch (Throwable t) {
				// afterCompletion cannot change the outcome
			}
		}
		tm.unbind(this);
	}

	private void checkActive() throws RollbackException
	{
		int s = getStatus();
		if (s == Status.STATUS_MARKED_ROLLBACK) {
			throw new RollbackException("Transaction " + xid
				+ (timedOut ? " timed out" : " is marked for rollback"));
		}
		if (s != Status.STATUS_ACTIVE) {
			throw new IllegalStateException("Transaction " + xid + " is " + statusName(s));
		}
	}

	private Branch find(XAResource xaRes)
	{
		for (Branch b : branches) {
			if (b.resource == xaRes) {
				return b;
			}
		}
		return null;
	}

	/** A new branch of the global Xid, made by the XidFactory registered for the resource's class if any. */
	private Xid branchXid(XAResource xaRes)
	{
		byte[] qualifier = ByteBuffer.allocate(4).putInt(nextBranch++).array();
		XidFactory factory = tm.getXidFactory(xaRes.getClass());
		if (factory != null) {
			Xid branch = factory.createBranch(xid, qualifier);
			if (branch != null) {
				return branch;
			}
		}
		return new SimpleXid(xid.getFormatId(), xid.getGlobalTransactionId(), qualifier);
	}

	private static boolean isRollbackCode(int code)
	{
		return code >= XAException.XA_RBBASE && code <= XAException.XA_RBEND;
	}

	private static void rollbackQuietly(Branch b)
	{
		try {
			b.resource.rollback(b.xid);
		} catch (Throwable t) {
			// nothing more can be done for this branch
		}
	}

	private static void commitQuietly(Branch b)
	{
		try {
			b.resource.commit(b.xid, false);
		} catch (Throwable t) {
			// nothing more can be done for this branch
		}
	}

	private static void rollbackQuietly(LocalTransaction lt)
	{
		try {
			lt.rollback();
		} catch (Throwable t) {
			// nothing more can be done for this local transaction
		}
	}

	private static SystemException systemException(String message, Throwable cause)
	{
		SystemException e = new SystemException(message + ": " + cause);
		e.initCause(cause);
		return e;
	}

	private static RollbackException rollbackException(String message, Throwable cause)
	{
		RollbackException e = new RollbackException(message + ": " + cause);
		e.initCause(cause);
		return e;
	}

	private static HeuristicMixedException heuristicMixed(String message, Throwable cause)
	{
		HeuristicMixedException e = new HeuristicMixedException(message + ": " + cause);
		e.initCause(cause);
		return e;
	}

	static String statusName(int status)
	{
		switch (status) {
			case Status.STATUS_ACTIVE: return "active";
			case Status.STATUS_MARKED_ROLLBACK: return "marked for rollback";
			case Status.STATUS_PREPARED: return "prepared";
			case Status.STATUS_COMMITTED: return "committed";
			case Status.STATUS_ROLLEDBACK: return "rolled back";
			case Status.STATUS_UNKNOWN: return "in an unknown state";
			case Status.STATUS_NO_TRANSACTION: return "no transaction";
			case Status.STATUS_PREPARING: return "preparing";
			case Status.STATUS_COMMITTING: return "committing";
			case Status.STATUS_ROLLING_BACK: return "rolling back";
			default: return "in state " + status;
		}
	}

	public String toString()
	{
		return "Transaction " + xid + " (" + statusName(status) + ")";
	}

	/** A plain Xid. */
	static final class SimpleXid implements Xid
	{
		private final int formatId;
		private final byte[] gtrid;
		private final byte[] bqual;

		SimpleXid(int formatId, byte[] gtrid, byte[] bqual)
		{
			this.formatId = formatId;
			this.gtrid = gtrid.clone();
			this.bqual = bqual.clone();
		}

		public int getFormatId()
		{
			return formatId;
		}

		public byte[] getGlobalTransactionId()
		{
			return gtrid.clone();
		}

		public byte[] getBranchQualifier()
		{
			return bqual.clone();
		}

		public boolean equals(Object o)
		{
			if (!(o instanceof Xid)) {
				return false;
			}
			Xid x = (Xid) o;
			return x.getFormatId() == formatId && Arrays.equals(x.getGlobalTransactionId(), gtrid)
				&& Arrays.equals(x.getBranchQualifier(), bqual);
		}

		public int hashCode()
		{
			return formatId ^ Arrays.hashCode(gtrid) ^ Arrays.hashCode(bqual);
		}

		public String toString()
		{
			StringBuilder sb = new StringBuilder();
			sb.append(Integer.toHexString(formatId)).append(':');
			for (byte b : gtrid) {
				sb.append(String.format("%02x", b & 0xff));
			}
			if (bqual.length > 0) {
				sb.append(':');
				for (byte b : bqual) {
					sb.append(String.format("%02x", b & 0xff));
				}
			}
			return sb.toString();
		}
	}
}
