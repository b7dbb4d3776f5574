// Stand-in for the webMethods Integration Server API: the service dispatcher.
package com.wm.app.b2b.server;

import com.wm.app.b2b.server.invoke.ServiceCompletionImpl;
import com.wm.app.b2b.server.jca.transactions.ISARTTransactionBridge;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.util.Values;

import java.util.Stack;

/**
 * Runs services by name. Every service is a BaseService node of the namespace: the services
 * of the packages' service tables, the adapter service nodes and the host's own services.
 * The pipeline given is the one filled in and returned. The thread's InvokeState keeps the
 * call stack; when the outermost invocation on a thread ends, the thread's
 * IServiceCompletionListeners are told whether it succeeded or failed, and the transactions of
 * the adapter runtime's transaction manager begun during it end (ISARTTransactionBridge): they
 * roll back when it failed.
 */
public class Service
{
	/** The session of the current thread's invocation, or null. */
	public static Session getSession()
	{
		return InvokeState.getCurrentState().getSession();
	}

	public static IData doInvoke(NSName name, IData pipeline) throws Exception
	{
		return doInvoke(name, null, pipeline);
	}

	public static IData doInvoke(String ifc, String svc, IData pipeline) throws Exception
	{
		return doInvoke(NSName.create(ifc, svc), null, pipeline);
	}

	public static Values doInvoke(NSName name, Values pipeline) throws Exception
	{
		return Values.use(doInvoke(name, null, (IData) pipeline));
	}

	public static Values doInvoke(String ifc, String svc, Values pipeline) throws Exception
	{
		return Values.use(doInvoke(NSName.create(ifc, svc), null, (IData) pipeline));
	}

	/**
	 * Runs the service in the session (null: the thread's current one) and returns the pipeline.
	 */
	public static IData doInvoke(NSName name, Session session, IData pipeline) throws Exception
	{
		if (name == null) throw new ServiceException("no service name");
		if (pipeline == null) pipeline = IDataFactory.create();
		NSNode node = Namespace.current().getNode(name);
		if (!(node instanceof BaseService)) {
			throw new ServiceException(node == null ? "no service named " + name : name + " is not a service");
		}
		return invoke((BaseService) node, session, pipeline);
	}

	/** Runs the service node (one of the namespace's or not) as doInvoke does. */
	static IData invoke(BaseService service, Session session, IData pipeline) throws Exception
	{
		InvokeState state = InvokeState.getCurrentState();
		Stack stack = state.getCallStack();
		boolean top = stack.isEmpty();
		int transactions = top ? ISARTTransactionBridge.getInstance().threadTransactions() : 0;
		Session previous = state.getSession();
		if (session != null) state.setSession(session);
		stack.push(service);
		Throwable failure = null;
		try {
			IData out = service.baseInvoke(pipeline);
			if (out != null && out != pipeline) IDataUtil.merge(out, pipeline);
		} catch (Throwable t) {
			failure = t;
		} finally {
			stack.pop();
		}
		try {
			if (top) {
				try {
					ServiceCompletionImpl.getInstance().serviceCompleted(pipeline, failure == null ? null : errorInfo(failure));
				} catch (Exception e) {
					if (failure == null) failure = e;
				}
				try {
					ISARTTransactionBridge.getInstance().endThreadTransactions(transactions, failure != null);
				} catch (RuntimeException e) {
					if (failure == null) failure = e;
				}
			}
		} finally {
			state.setSession(previous);
		}
		if (failure instanceof Exception) throw (Exception) failure;
		if (failure != null) throw new ServiceException(failure);
		return pipeline;
	}

	private static IData errorInfo(Throwable t)
	{
		return IDataFactory.create(new Object[][] {
			{ "error", t.getMessage() != null ? t.getMessage() : t.toString() },
			{ "errorType", t.getClass().getName() },
			{ "exception", t } });
	}
}
