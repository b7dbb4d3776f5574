package com.wm.pkg.art.ns;

import com.wm.adk.connection.WmManagedConnection;
import com.wm.adk.connection.WmManagedConnectionFactory;
import com.wm.app.b2b.server.jca.transactions.ResourceResolutionException;
import com.wm.app.b2b.server.jca.transactions.ResourceResolver;
import com.wm.app.b2b.server.jca.transactions.ResourceResolverIf;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.lang.ns.NSNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.resource.ResourceException;
import javax.transaction.xa.XAResource;

public class ResourceResolverImpl implements ResourceResolverIf {

    private HashMap map = new HashMap();

    /**
     *  Returns the corresponding XAResource.  If the specified XRID refers to a connection data node, a managed
     *  connection is created from its managed connection factory and its XAResource is returned.  Otherwise null is
     *  returned.
     *
     *  @param xrid The XRID of a connection data node.
     */
    public XAResource resolve(String xrid) throws ResourceResolutionException {
        NSNode node = Namespace.current().getNode(xrid);
        if (node != null && node instanceof ConnectionDataNode) {
            try {
                WmManagedConnectionFactory mcf = (WmManagedConnectionFactory)((ConnectionDataNode)node).getConnectionResource().getManagedConnectionFactory();
                WmManagedConnection wmc = (WmManagedConnection)mcf.createManagedConnection(null, null);
                if (wmc == null) return null;

                XAResource xar = wmc.getXAResource();
                synchronized (map) {
                    map.put(xar, wmc);
                }
                return xar;

            } catch(Exception re) {
                throw new ResourceResolutionException(re);
            }
        } else return null;
    }

    /** releases the object used to create a container-managed XAResource.  Returns true on success.
     */
    public boolean release(XAResource xar) {
        synchronized (map) {
            WmManagedConnection wmc = (WmManagedConnection)map.get(xar);
            if (wmc != null) {
                try {
                    wmc.destroy();
                    return true;
                } catch(ResourceException re) {
                    // destroy failed; the entry is still removed below
                    return false;
                } finally {
                    wmc = null;
                    map.remove(xar);
                }
            } else return false;
        }
    }

    public void finalize() {
        synchronized (map) {
            // iterate over a copy, since release() removes entries from the map
            for (Iterator i = new ArrayList(map.keySet()).iterator(); i.hasNext();) {
                try {
                    XAResource xar = (XAResource)i.next();
                    release(xar);   // destroy the managed connection.
                } finally {
                    i.remove();
                }
            }
        }
    }

	public static void registerMe() {
		ResourceResolver.registerResolver( new ResourceResolverImpl() );
	}
}
