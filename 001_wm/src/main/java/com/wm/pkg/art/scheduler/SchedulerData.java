package com.wm.pkg.art.scheduler;

/**
 * A snapshot of a task of the server's scheduler: its unique id, task id, execution state and
 * interval in seconds.
 */
public class SchedulerData {

	private String _oid;
	private String _taskID;
	private int _execState;
	private int _interval;

	/**
	 * @param oid the unique id of the task
	 * @param taskID the task id
	 * @param execState the task's execution state
	 * @param interval the task's interval in seconds
	 */
	public SchedulerData(String oid, String taskID, int execState, int interval) {
		_oid = oid;
		_taskID = taskID;
		_execState = execState;
		_interval = interval;
	}

	public String getOID() {
		return _oid;
	}

	public String getTaskID() {
		return _taskID;
	}

	public int getExecState() {
		return _execState;
	}

	public int getInterval() {
		return _interval;
	}
}
