package com.wm.adk.notification;

import com.wm.adk.cci.connection.WmConnection;
import com.wm.adk.connection.WmManagedConnection;
import com.wm.adk.connection.WmManagedConnectionFactory;
import com.wm.lang.ns.NSName;
import com.wm.pkg.art.AdapterRuntimeGlobals;
import com.wm.pkg.art.error.DetailedException;
import com.wm.pkg.art.ns.ConnectionDataNodeManager;
import com.wm.pkg.art.ns.ConnectionResource;
import com.wm.pkg.art.ns.ListenerManager;
import com.wm.pkg.art.ns.ListenerNode;

import javax.resource.ResourceException;
import javax.resource.spi.LocalTransaction;
import javax.resource.spi.ManagedConnectionFactory;
import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;
import javax.transaction.xa.XAResource;

/**
 * The connection a connected listener holds while it runs: a connection from the pool of the
 * listener node's connection node, taken at the first beginTransaction() and kept until
 * releaseConnection() gives it back to the pool, or resetConnection() drops it after an error
 * (the pool destroys it; the next beginTransaction() takes a new one).
 * <p>
 * Each cycle (startup, one poll, shutdown, a callback or a lookup) runs in a transaction of its
 * own, begun by beginTransaction() and ended by commit() or rollback(). How the connection takes
 * part depends on the transaction support of the connection's factory: an XA connection enlists
 * its XAResource in a transaction of the runtime's transaction manager, a local-transaction
 * connection begins its LocalTransaction, other connections work without a transaction.
 */
class ARTListenerConnection {


	private static final int NO_TRANSACTION = 0;
	private static final int LOCAL_TRANSACTION = 1;
	private static final int XA_TRANSACTION = 2;

	private final NSName _listenerNodeName;

	/** the connection handle held by the listener, or null */
	private WmConnection _connection = null;

	/** how the held connection takes part in transactions */
	private int _transactionMode = NO_TRANSACTION;

	/** whether a cycle's transaction is open */
	private boolean _inTransaction = false;

	/** the open XA transaction, or null */
	private Transaction _transaction = null;

	/** the open local transaction, or null */
	private LocalTransaction _localTransaction = null;

	ARTListenerConnection(NSName listenerNodeName) {
		_listenerNodeName = listenerNodeName;
	}

	/**
	 * Begins a cycle: takes a connection if none is held, then begins the cycle's transaction.
	 * Does nothing if a transaction is already open.
	 */
	synchronized void beginTransaction() throws ResourceException, NotSupportedException, SystemException,
			RollbackException {
		if (_inTransaction)
			return;

		WmManagedConnection wmc = acquire();

		switch (_transactionMode) {
			case XA_TRANSACTION: {
				TransactionManager tm = AdapterRuntimeGlobals.getTransactionManager();
				tm.begin();
				Transaction transaction = tm.getTransaction();
				try {
					transaction.enlistResource(wmc.getXAResource());
				} catch (ResourceException | RollbackException | SystemException | RuntimeException e) {
					rollbackQuietly(tm, transaction);
					throw e;
				}
				_transaction = transaction;
				break;
			}
			case LOCAL_TRANSACTION: {
				LocalTransaction localTransaction = wmc.getLocalTransaction();
				localTransaction.begin();
				_localTransaction = localTransaction;
				break;
			}
			default:
				break;
		}
		_inTransaction = true;
	}

	/**
	 * @return the managed connection held by the listener, or null
	 */
	synchronized WmManagedConnection retrieveManagedConnection() {
		return (_connection == null) ? null : _connection.getManagedConnection();
	}

	/**
	 * Commits the cycle's transaction.
	 */
	synchronized void commit() throws ResourceException, RollbackException, HeuristicMixedException,
			HeuristicRollbackException, SystemException {
		end(true);
	}

	/**
	 * Rolls back the cycle's transaction.
	 */
	synchronized void rollback() throws ResourceException, SystemException {
		try {
			end(false);
		} catch (RollbackException | HeuristicMixedException | HeuristicRollbackException e) {
			throw new SystemException(e.toString()); // only a commit throws these
		}
	}

	private void end(boolean commit) throws ResourceException, RollbackException, HeuristicMixedException,
			HeuristicRollbackException, SystemException {
		if (!_inTransaction)
			return;
		_inTransaction = false;

		Transaction transaction = _transaction;
		LocalTransaction localTransaction = _localTransaction;
		_transaction = null;
		_localTransaction = null;

		if (transaction != null) {
			end(AdapterRuntimeGlobals.getTransactionManager(), transaction, commit);
		} else if (localTransaction != null) {
			if (commit)
				localTransaction.commit();
			else
				localTransaction.rollback();
		}
	}

	/** Ends an XA transaction through the transaction manager when it is the thread's one. */
	private static void end(TransactionManager tm, Transaction transaction, boolean commit) throws RollbackException,
			HeuristicMixedException, HeuristicRollbackException, SystemException {
		boolean current = tm != null && transaction.equals(tm.getTransaction());
		if (commit) {
			if (current)
				tm.commit();
			else
				transaction.commit();
		} else if (current) {
			tm.rollback();
		} else {
			transaction.rollback();
		}
	}

	/**
	 * Gives the connection back to the pool. A cycle still open is committed first.
	 */
	synchronized void releaseConnection() throws DetailedException {
		try {
			commit();
		} catch (Throwable t) {
			try {
				closeConnection();
			} catch (Throwable t2) {
				// the commit error is the one reported
			}
			throw new DetailedException(115, 3202, new String[] { listenerName(), t.getMessage() }, AdapterRuntimeGlobals.ERROR_RESOURCE_BUNDLE, t);
		}
		try {
			closeConnection();
		} catch (Throwable t) {
			throw new DetailedException(115, 3202, new String[] { listenerName(), t.getMessage() }, AdapterRuntimeGlobals.ERROR_RESOURCE_BUNDLE, t);
		}
	}

	/**
	 * Drops the held connection after an error: a cycle still open is rolled back, and the managed
	 * connection signals a connection error so that the pool destroys it.
	 * 
	 * @param error the error that makes the connection unusable
	 */
	synchronized void resetConnection(Throwable error) {
		try {
			rollback();
		} catch (Throwable t) {
			// the transaction ends with the connection
		}

		WmConnection connection = _connection;
		_connection = null;
		_transactionMode = NO_TRANSACTION;
		if (connection != null) {
			WmManagedConnection wmc = connection.getManagedConnection();
			if (wmc != null) {
				ConnectionResource.fireConnectionError(wmc, connection, error, true);
			}
		}
	}

	/**
	 * Takes a connection from the pool if none is held (no transaction is open then, so the pool
	 * does not enlist it) and finds how it takes part in transactions.
	 */
	private WmManagedConnection acquire() throws ResourceException {
		if (_connection != null && !_connection.isClosed()) {
			return _connection.getManagedConnection();
		}
		_connection = null;

		ConnectionResource resource = getConnectionResource();
		WmConnection connection = (WmConnection) resource.createConnection(null);
		_connection = connection;
		_transactionMode = transactionMode(resource.getManagedConnectionFactory());
		return connection.getManagedConnection();
	}

	private static int transactionMode(ManagedConnectionFactory mcf) {
		if (!(mcf instanceof WmManagedConnectionFactory))
			return NO_TRANSACTION;
		int level = ((WmManagedConnectionFactory) mcf).queryTransactionSupportLevel();
		if ((level & (WmManagedConnectionFactory.XA_ONE_PHASE_TRANSACTION_SUPPORT
				| WmManagedConnectionFactory.XA_TWO_PHASE_TRANSACTION_SUPPORT)) != 0
				&& AdapterRuntimeGlobals.getTransactionManager() != null) {
			return XA_TRANSACTION;
		}
		if ((level & WmManagedConnectionFactory.LOCAL_TRANSACTION_SUPPORT) != 0) {
			return LOCAL_TRANSACTION;
		}
		return NO_TRANSACTION;
	}

	private ConnectionResource getConnectionResource() throws DetailedException {
		ListenerNode node = ListenerManager.getManager().getListenerNode(listenerName());
		String connectionName = node.getConnectionDataNodeName();
		if (connectionName == null) {
			throw new DetailedException(115, 3271, new String[] { node.getListenerClassName() }, AdapterRuntimeGlobals.ERROR_RESOURCE_BUNDLE);
		}
		return ConnectionDataNodeManager.getConnectionDataNode(connectionName).getConnectionResource();
	}

	private void closeConnection() throws ResourceException {
		WmConnection connection = _connection;
		_connection = null;
		_transactionMode = NO_TRANSACTION;
		if (connection != null && !connection.isClosed()) {
			connection.close();
		}
	}

	private static void rollbackQuietly(TransactionManager tm, Transaction transaction) {
		try {
			end(tm, transaction, false);
		} catch (Throwable t) {
			// the transaction has ended already
		}
	}

	private String listenerName() {
		return (_listenerNodeName == null) ? "???" : _listenerNodeName.getFullName();
	}
}
