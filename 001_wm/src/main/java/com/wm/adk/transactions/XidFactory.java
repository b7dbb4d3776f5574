package com.wm.adk.transactions;

import com.wm.adk.error.AdapterException;
import com.wm.pkg.art.error.ErrorManager;

import javax.transaction.xa.Xid;

/**
 * The ADK xid factory.
 */
public abstract class XidFactory implements com.wm.app.b2b.server.jca.transactions.XidFactory
{
    /**
     * Creates a branch for the global transaction of the specified xid.
     * @param xid xid whose format id and global transaction id are used.
     * @param newBranchQualifier branch qualifier of the new branch.
     * @return a branch for the specified global transaction, or null on failure.
     */
    public Xid createBranch(Xid xid, byte newBranchQualifier[])
    {
        try {
            return create(xid.getFormatId(), xid.getGlobalTransactionId(), newBranchQualifier);
        }
        catch (Throwable e) {
            ErrorManager.put(e);
            return null;
        }
    }

    /**
     * Creates an xid.
     * @param formatId format id.
     * @param globalTxId global transaction id.
     * @param branchQualifier branch qualifier.
     * @return an xid created with specified parameters.
     * @throws AdapterException
     */
    public abstract Xid create(int formatId, byte globalTxId[], byte branchQualifier[]) throws AdapterException;
}
