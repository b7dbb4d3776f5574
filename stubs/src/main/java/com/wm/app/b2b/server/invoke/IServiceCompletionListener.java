// Stand-in for the webMethods Integration Server API: a listener to the end of a top-level service invocation.
package com.wm.app.b2b.server.invoke;

import com.wm.data.IData;

public interface IServiceCompletionListener
{
	void serviceSucceeded(IData pipeline) throws Exception;

	void serviceFailed(IData pipeline, IData errorInfo) throws Exception;

	int getPriorityID();
}
