// Stand-in for the webMethods Integration Server API: a daemon that runs CronJobs at their time.
package com.wm.util;

import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A cron daemon. The daemon thread (current) sleeps until the first job of tasks (kept ordered by
 * next run) is due, takes it off the list and hands it to dispatchWithStatus; a repeating job then
 * gets its next run one interval later and goes back through addToSimpleTaskList. A job that must
 * not overlap is skipped when its previous run is still going. By default jobs run on a thread pool
 * of up to maxThreads threads (named after the cron); subclasses may dispatch elsewhere, running
 * job.getTarget().
 * <p>
 * schedule(job) adds a job, cancel(job) stops it (a run in progress finishes), shutdown() stops the
 * daemon and the pool.
 */
public abstract class Cron
{
	/** The jobs waiting for their next run, the earliest first. Guard with synchronized (tasks). */
	protected Vector<CronJob> tasks = new Vector<CronJob>();
	/** The daemon thread. */
	protected Thread current;

	private final ThreadPoolExecutor pool;
	private volatile boolean stopped;

	public Cron(int minThreads, int maxThreads, String name)
	{
		final String threadName = name == null ? "Cron" : name;
		int size = Math.max(1, Math.max(minThreads, maxThreads));
		final AtomicInteger count = new AtomicInteger();
		pool = new ThreadPoolExecutor(size, size, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
			new ThreadFactory() {
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, threadName + " " + count.incrementAndGet());
					t.setDaemon(true);
					return t;
				}
			});
		pool.allowCoreThreadTimeOut(true);
		current = new Thread(new Runnable() {
			public void run() {
				loop();
			}
		}, threadName);
		current.setDaemon(true);
		current.start();
	}

	/** Adds a job: it runs at its next run time. */
	public void schedule(CronJob job)
	{
		if (job == null || stopped) {
			return;
		}
		addToSimpleTaskList(job);
	}

	/** Removes a job: it does not run again (a run in progress finishes). */
	public void cancel(CronJob job)
	{
		if (job == null) {
			return;
		}
		job.cancel();
		synchronized (tasks) {
			tasks.remove(job);
			tasks.notifyAll();
		}
	}

	/** Stops the daemon and the pool; runs in progress finish. */
	public void shutdown()
	{
		stopped = true;
		synchronized (tasks) {
			tasks.clear();
			tasks.notifyAll();
		}
		current.interrupt();
		pool.shutdown();
	}

	/** Runs the job's target on the pool; false when it could not be started. */
	public boolean dispatchWithStatus(CronJob job)
	{
		try {
			pool.execute(job.getTarget());
			return true;
		} catch (RejectedExecutionException e) {
			return false;
		}
	}

	/** Puts a job in tasks by its next run, and wakes the daemon when it is now the first. */
	protected void addToSimpleTaskList(CronJob job)
	{
		synchronized (tasks) {
			insert(job);
			if (tasks.firstElement() == job) {
				interruptAndReschedule(null);
			}
		}
	}

	/**
	 * Makes the daemon look at the first job again; a non-null job is first put (back) in tasks by
	 * its next run.
	 */
	protected void interruptAndReschedule(CronJob job)
	{
		synchronized (tasks) {
			if (job != null) {
				tasks.remove(job);
				insert(job);
			}
			tasks.notifyAll();
		}
	}

	private void insert(CronJob job)
	{
		long when = job.getNextRun();
		int i = 0;
		while (i < tasks.size() && tasks.elementAt(i).getNextRun() <= when) {
			i++;
		}
		tasks.insertElementAt(job, i);
	}

	private void loop()
	{
		while (!stopped) {
			CronJob due = null;
			synchronized (tasks) {
				try {
					if (tasks.isEmpty()) {
						tasks.wait();
						continue;
					}
					CronJob first = tasks.firstElement();
					long delay = first.getNextRun() - System.currentTimeMillis();
					if (delay > 0) {
						tasks.wait(delay);
						continue;
					}
					tasks.removeElementAt(0);
					due = first;
				} catch (InterruptedException e) {
					continue;
				}
			}
			Thread.interrupted();
			run(due);
		}
	}

	private void run(CronJob job)
	{
		if (job.isCancelled()) {
			return;
		}
		if (job.startRun()) {
			boolean started;
			try {
				started = dispatchWithStatus(job);
			} catch (Throwable t) {
				started = false;
			}
			if (!started) {
				job.runEnded();
			}
		}
		if (job.getInterval() > 0 && !job.isCancelled() && !stopped) {
			job.advance(System.currentTimeMillis());
			addToSimpleTaskList(job);
		}
	}
}
