// Stand-in for the webMethods Integration Server API: the audit context of a service invocation.
package com.wm.app.audit;

public interface IAuditRuntime
{
	void pushContext();

	void popContext();
}
