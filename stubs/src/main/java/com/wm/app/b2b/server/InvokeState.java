// Stand-in for the webMethods Integration Server API: the invocation state of a server thread.
package com.wm.app.b2b.server;

import com.wm.app.audit.AuditException;
import com.wm.app.audit.IAuditRuntime;

import java.util.Stack;

/**
 * Per thread: the stack of services being invoked (outermost first), the user the thread
 * runs as, its session and its audit runtime.
 */
public class InvokeState
{
	private static final ThreadLocal<InvokeState> current = new ThreadLocal<InvokeState>() {
		protected InvokeState initialValue()
		{
			return new InvokeState();
		}
	};

	private final Stack callStack = new Stack();
	private User user;
	private Session session;
	private IAuditRuntime auditRuntime;

	/** The state of the current thread. */
	public static InvokeState getCurrentState()
	{
		return current.get();
	}

	/** The user the current thread runs as, or null. */
	public static User getCurrentUser()
	{
		return current.get().user;
	}

	/** Sets the user the current thread runs as. */
	public static void setCurrentUser(User user)
	{
		current.get().user = user;
	}

	/** The services being invoked on this thread, outermost first (NSService elements). */
	public Stack getCallStack()
	{
		return callStack;
	}

	public IAuditRuntime getAuditRuntime()
	{
		return auditRuntime;
	}

	/** Gives this state a new audit runtime (it keeps no audit records) and returns it. */
	public IAuditRuntime initializeAuditRuntime() throws AuditException
	{
		auditRuntime = new IAuditRuntime() {
			public void pushContext()
			{
			}

			public void popContext()
			{
			}
		};
		return auditRuntime;
	}

	public void setAuditRuntime(IAuditRuntime rt)
	{
		this.auditRuntime = rt;
	}

	Session getSession()
	{
		return session;
	}

	void setSession(Session s)
	{
		this.session = s;
	}
}
