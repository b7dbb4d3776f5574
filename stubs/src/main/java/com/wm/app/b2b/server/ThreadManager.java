// Stand-in for the webMethods Integration Server API: the server's thread pool.
package com.wm.app.b2b.server;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs targets on pooled daemon threads.
 */
public class ThreadManager
{
	private static final AtomicInteger count = new AtomicInteger();
	private static final ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
		public Thread newThread(Runnable r)
		{
			Thread t = new Thread(r, "ServerThread-" + count.incrementAndGet());
			t.setDaemon(true);
			return t;
		}
	});

	/** Runs the target asynchronously on a server thread. */
	public static void runTarget(Runnable target)
	{
		// This pool has no limit and never refuses a target, unlike the server's thread pool,
		// which has a configured maximum.
		pool.execute(target);
	}
}
