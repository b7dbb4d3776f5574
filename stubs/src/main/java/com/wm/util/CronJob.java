// Stand-in for the webMethods Integration Server API: a job run by a Cron at a time and then at an interval.
package com.wm.util;

/**
 * A job of a Cron: the target runs first at firstRun (absolute ms; 0 or less = at once), then
 * every interval ms (0 or less = once). With noOverlap, a run that falls due while the previous
 * run is still going is skipped.
 */
public class CronJob
{
	private final Runnable target;
	private final long interval;
	private final boolean noOverlap;
	private long nextRun;
	private int active;
	private boolean cancelled;

	private final Runnable runner = new Runnable() {
		public void run() {
			try {
				target.run();
			} finally {
				runEnded();
			}
		}
	};

	public CronJob(String name, Runnable target, long firstRun, long interval, Cron cron, boolean noOverlap)
	{
		this.target = target;
		this.interval = interval;
		this.noOverlap = noOverlap;
		this.nextRun = firstRun > 0 ? firstRun : System.currentTimeMillis();
	}

	/**
	 * What the Cron's dispatch runs: the job's target, with the bookkeeping that noOverlap needs.
	 */
	public Runnable getTarget()
	{
		return runner;
	}

	/** The time of the next run, in ms since the epoch. */
	public synchronized long getNextRun()
	{
		return nextRun;
	}

	long getInterval()
	{
		return interval;
	}

	synchronized boolean isCancelled()
	{
		return cancelled;
	}

	synchronized void cancel()
	{
		cancelled = true;
	}

	/** Counts a run as started; false when the job must not overlap and a run is still going. */
	synchronized boolean startRun()
	{
		if (noOverlap && active > 0) {
			return false;
		}
		active++;
		return true;
	}

	synchronized void runEnded()
	{
		if (active > 0) {
			active--;
		}
	}

	/** Moves the next run one interval on; runs missed meanwhile are skipped. */
	synchronized void advance(long now)
	{
		nextRun += interval;
		if (nextRun <= now) {
			nextRun = now + interval;
		}
	}
}
