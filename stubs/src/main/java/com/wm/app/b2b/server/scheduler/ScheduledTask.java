// Stand-in for the webMethods Integration Server API: a task of the server's scheduler.
package com.wm.app.b2b.server.scheduler;

public class ScheduledTask
{
	private final String uuid;
	private final long interval;
	private final int state;

	public ScheduledTask(String uuid, long interval, int state)
	{
		this.uuid = uuid;
		this.interval = interval;
		this.state = state;
	}

	public String getUUID()
	{
		return uuid;
	}

	/** The interval between runs, in ms. */
	public long getInterval()
	{
		return interval;
	}

	/** 0 or 1: active; other values: suspended or expired. */
	public int getState()
	{
		return state;
	}
}
