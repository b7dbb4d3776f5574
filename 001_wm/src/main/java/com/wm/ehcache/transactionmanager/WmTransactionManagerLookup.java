/*
 * Supplies Ehcache with the adapter runtime's transaction manager and ties Ehcache XA resources
 * into it. Register and unregister each fetch the manager afresh, wrap it through TranFactory with
 * a 10000 timeout, then enlist or delist the resource; any exception is printed and swallowed, so
 * callers never see a failure.
 */
package com.wm.ehcache.transactionmanager;

import com.wm.app.b2b.server.jca.transactions.TranFactory;
import com.wm.app.b2b.server.jca.transactions.WmTransactionManager;
import com.wm.pkg.art.AdapterRuntimeGlobals;

import java.util.Properties;

import javax.transaction.TransactionManager;
import javax.transaction.xa.XAResource;

import net.sf.ehcache.transaction.manager.TransactionManagerLookup;
import net.sf.ehcache.transaction.xa.EhcacheXAResource;

/**
 * Transaction manager lookup for Ehcache that hands out the adapter runtime's
 * transaction manager.
 */
public class WmTransactionManagerLookup implements TransactionManagerLookup {

	private transient TransactionManager transactionManager;

	public WmTransactionManagerLookup() {

	}

	@Override
	public void init() {
		// no op
	}

	@Override
	public void register(EhcacheXAResource resource, boolean flag) {
		long transactionTimeout = new Long(10000);
		try {
			// The cast needs the runtime manager to be a WmTransactionManager; otherwise it throws
			// and the catch below only prints it.
			TranFactory.create(
					(WmTransactionManager) this.getTransactionManager(), null,
					transactionTimeout).enlistResource(resource);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void unregister(EhcacheXAResource resource, boolean flag) {
		long transactionTimeout = new Long(10000);
		try {
			// TMSUCCESS tells the transaction that the resource's work ended normally.
			TranFactory.create(
					(WmTransactionManager) this.getTransactionManager(), null,
					transactionTimeout).delistResource(resource, XAResource.TMSUCCESS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setProperties(Properties properties) {

	}

	@Override
	public TransactionManager getTransactionManager() {
		// Re-read from the runtime globals on every call, so the field holds only the latest
		// lookup.
		this.transactionManager = AdapterRuntimeGlobals.getTransactionManager();
		return this.transactionManager;
	}

}
