// Stand-in for the webMethods Integration Server API: a flow service node.
package com.wm.app.b2b.server;

import com.wm.lang.flow.FlowRoot;
import com.wm.lang.flow.FlowService;
import com.wm.lang.ns.NSName;

/**
 * A flow service: the stand-in has no flow engine to run it.
 */
public class FlowSvcImpl extends BaseService
{
	public FlowSvcImpl(Package pkg, NSName name)
	{
		super(pkg, name, FlowService.SVC_FLOW);
	}

	public void setFlowRoot(FlowRoot root)
	{
	}
}
