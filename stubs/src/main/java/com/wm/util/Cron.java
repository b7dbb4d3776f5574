// Stand-in for the webMethods Integration Server API: a daemon that runs CronJobs at their time.
package com.wm.util;

import java.util.Vector;

/**
 * A cron daemon. The daemon thread (current) sleeps until the first job of tasks (kept ordered by
 * next run) is due, takes it off the list and hands it to dispatchWithStatus; a repeating job then
 * gets its next run one interval later and goes back through addToSimpleTaskList. A job that must
 * not overlap is skipped when its previous run is still going. Subclasses dispatch the job (running
 * job.getTarget()) and keep tasks ordered.
 * <p>
 * schedule(job) adds a job, cancel(job) stops it (a run in progress finishes), shutdown() stops the
 * daemon.
 */
public abstract class Cron
{
	/** The jobs waiting for their next run, the earliest first. Guard with synchronized (tasks). */
	protected Vector<CronJob> tasks = new Vector<CronJob>();
	/** The daemon thread. */
	protected Thread current;

	private volatile boolean stopped;

	public Cron(int minThreads, int maxThreads, String name)
	{
		current = new Thread(new Runnable() {
			public void run() {
				loop();
			}
		}, name == null ? "Cron" : name);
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

	/** Stops the daemon; runs in progress finish. */
	public void shutdown()
	{
		stopped = true;
		synchronized (tasks) {
			tasks.clear();
			tasks.notifyAll();
		}
		current.interrupt();
	}

	/** Starts the job's target; false when it could not be started. */
	public abstract boolean dispatchWithStatus(CronJob job);

	/** Puts a job in tasks by its next run, and wakes the daemon when it is now the first. */
	protected abstract void addToSimpleTaskList(CronJob job);

	/** Makes the daemon look at the first job again. */
	protected void interruptAndReschedule(CronJob job)
	{
		synchronized (tasks) {
			tasks.notifyAll();
		}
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
