// Stand-in for the webMethods Integration Server API: resolves a resource id to an XAResource for transaction recovery.
package com.wm.app.b2b.server.jca.transactions;

import javax.transaction.xa.XAResource;

public interface ResourceResolverIf
{
	XAResource resolve(String xrid) throws ResourceResolutionException;

	boolean release(XAResource xar);
}
