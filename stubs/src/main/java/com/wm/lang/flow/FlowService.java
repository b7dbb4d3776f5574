// Stand-in for the webMethods Integration Server API: flow service constants.
package com.wm.lang.flow;

import com.wm.lang.ns.NSServiceType;

public class FlowService
{
	public static final NSServiceType SVC_FLOW = NSServiceType.create("flow", "default");
}
