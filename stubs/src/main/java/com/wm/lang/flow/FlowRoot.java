// Stand-in for the webMethods Integration Server API: the root step of a flow service.
package com.wm.lang.flow;

public class FlowRoot
{
	public FlowRoot(Object parent)
	{
	}
}
