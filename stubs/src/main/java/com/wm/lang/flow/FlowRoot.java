// Stand-in for the webMethods Integration Server API: the root step of a flow service.
package com.wm.lang.flow;

public class FlowRoot
{
	private final Object parent;

	public FlowRoot(Object parent)
	{
		this.parent = parent;
	}
}
