// Stand-in for the webMethods Integration Server API: makes the Xid of a transaction branch for one kind of XA resource.
package com.wm.app.b2b.server.jca.transactions;

import javax.transaction.xa.Xid;

/**
 * Registered with WmTransactionManager.setXidFactory for an XAResource class: the transaction
 * manager asks it for the branch Xid of each such resource it enlists (null: the manager makes its
 * own).
 */
public interface XidFactory
{
	Xid createBranch(Xid globalXid, byte[] branchQualifier);
}
