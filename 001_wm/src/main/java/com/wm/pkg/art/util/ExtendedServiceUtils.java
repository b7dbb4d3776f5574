package com.wm.pkg.art.util;

import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.pkg.art.data.IDataExt;
import com.wm.pkg.art.error.DetailedServiceException;
import com.wm.pkg.art.ns.AdapterServiceManager;
import com.wm.pkg.art.ns.AdapterServiceNode;

/**
 * Pipeline services for adapter service nodes.
 */
public final class ExtendedServiceUtils extends ExtendedUtils {

	/**
	 * Deletes an adapter service node through wm.server.ns:deleteNode.
	 * 
	 * @param pipeline
	 *            serviceName: Name of the adapter service node.
	 * 
	 * @throws DetailedServiceException
	 */
	public static void deleteAdapterServiceNode(IData pipeline)
			throws DetailedServiceException {
		String name = (String) IDataExt.get(pipeline, "serviceName");
		AdapterServiceNode node = (name == null) ? null
				: AdapterServiceManager.getManager().getAdapterServiceNode(name);
		if (node == null) {
			throw DetailedServiceException.create(117, 4032, name, pipeline);
		}
		try {
			IData in = IDataFactory.create(new Object[][] {
					{ "node_nsName", name },
					{ "node_pkg", node.getPackage().getName() } });
			Service.doInvoke("wm.server.ns", "deleteNode", in);
		} catch (Exception e) {
			throw DetailedServiceException.create(117, 4032, name, pipeline, e);
		}
	}
}
