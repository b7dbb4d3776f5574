package com.wm.pkg.art.scheduler;

/**
 * A snapshot of a task of the server's scheduler: its unique id, task id, execution state and
 * interval in seconds.
 */
public class SchedulerData {

	/**
	 * @param oid the unique id of the task
	 * @param taskID the task id
	 * @param execState the task's execution state
	 * @param interval the task's interval in seconds
	 */
	public SchedulerData(String oid, String taskID, int execState, int interval) {
	}
}
