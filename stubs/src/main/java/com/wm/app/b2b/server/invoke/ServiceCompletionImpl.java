// Stand-in for the webMethods Integration Server API: the registry of service completion listeners.
package com.wm.app.b2b.server.invoke;

import com.wm.data.IData;

import java.util.ArrayList;
import java.util.List;

/**
 * Listeners are registered for the current thread. When the thread's top-level service
 * invocation ends, Service tells each of them once (in the order they were added) and the
 * thread's list is emptied.
 */
public class ServiceCompletionImpl
{
	private static final ServiceCompletionImpl instance = new ServiceCompletionImpl();

	private final ThreadLocal<List<IServiceCompletionListener>> listeners = new ThreadLocal<List<IServiceCompletionListener>>() {
		protected List<IServiceCompletionListener> initialValue()
		{
			return new ArrayList<IServiceCompletionListener>();
		}
	};

	public static ServiceCompletionImpl getInstance()
	{
		return instance;
	}

	/** Registers the listener for the end of the current thread's top-level invocation. */
	public void addListener(IServiceCompletionListener l)
	{
		if (l != null && !listeners.get().contains(l)) listeners.get().add(l);
	}

	/**
	 * Tells the current thread's listeners that its top-level invocation ended, then forgets them.
	 * errorInfo null means it succeeded. Every listener is told; the first exception one of them
	 * throws is thrown afterwards.
	 */
	public void serviceCompleted(IData pipeline, IData errorInfo) throws Exception
	{
		List<IServiceCompletionListener> list = listeners.get();
		if (list.isEmpty()) return;
		List<IServiceCompletionListener> todo = new ArrayList<IServiceCompletionListener>(list);
		list.clear();
		Exception first = null;
		for (IServiceCompletionListener l : todo) {
			try {
				if (errorInfo == null) l.serviceSucceeded(pipeline);
				else l.serviceFailed(pipeline, errorInfo);
			} catch (Exception e) {
				if (first == null) first = e;
			} catch (Throwable t) {
				if (first == null) first = new RuntimeException(t);
			}
		}
		if (first != null) throw first;
	}
}
