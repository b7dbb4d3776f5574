// Stand-in for the webMethods Integration Server API: the server's scheduler of user tasks.
package com.wm.app.b2b.server.scheduler;

import java.sql.SQLException;

/**
 * The stand-in server's scheduler holds no user tasks (the adapter runtime schedules its polling
 * notifications on its own Cron), so every task id is unknown: getTask fails with the SQLException
 * "Invalid task ID", as the scheduler's task store does for an id it does not have.
 */
public class ScheduleManager
{
	public static ScheduledTask getTask(String id) throws SQLException
	{
		throw new SQLException("Invalid task ID: " + id);
	}
}
