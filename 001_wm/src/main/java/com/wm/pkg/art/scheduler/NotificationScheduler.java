package com.wm.pkg.art.scheduler;

import com.wm.data.IData;
import com.wm.pkg.art.AdapterRuntimeGlobals;
import com.wm.pkg.art.error.DetailedException;
import com.wm.pkg.art.error.DetailedServiceException;
import com.wm.pkg.art.ns.ConnectionDataNodeManager;
import com.wm.pkg.art.ns.NotificationNode;
import com.wm.util.Cron;
import com.wm.util.CronJob;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Runs the polling notifications. Each registered polling notification node has a NotificationData
 * (its schedule and run state); an enabled notification with an interval is a repeating job of the
 * scheduler's cron, which runs NotificationData.run() at each interval.
 * <p>
 * The state changes asked for by name (enable, disable, suspend, resume, schedule) drive the
 * NotificationData state machine:
 * DISABLED --enable--> DOWN --startup--> ENABLED --shutdown--> DOWN --disable--> DISABLED,
 * DOWN --suspend--> SUSPENDED --resume--> DOWN.
 */
public class NotificationScheduler {

	/** Prefix of the ids of the server scheduler's tasks of notifications. */
	public static final String SCHEDULER_TASK_ID_PREFIX = "ARTNotification:";

	private static final HashMap _notifications = new HashMap();

	private static NotificationScheduler _scheduler = null;

	private final NotificationCron _cron;

	private NotificationScheduler() {
		_cron = new NotificationCron();
	}

	/**
	 * @return the scheduler (created on first use, and again after a shutdown)
	 */
	public static synchronized NotificationScheduler getScheduler() {
		if (_scheduler == null) {
			_scheduler = new NotificationScheduler();
		}
		return _scheduler;
	}

	/**
	 * @return the cron that runs the notification jobs
	 */
	public Cron getCron() {
		return _cron;
	}

	/**
	 * Adds a job to the cron.
	 */
	public void schedule(CronJob job) {
		_cron.schedule(job);
	}

	/**
	 * Removes a job from the cron; a run in progress finishes.
	 */
	public void cancel(CronJob job) {
		_cron.cancel(job);
	}

	/**
	 * Stops the cron. The next getScheduler() creates a new one.
	 */
	public void shutDown() {
		synchronized (NotificationScheduler.class) {
			if (_scheduler == this) {
				_scheduler = null;
			}
		}
		_cron.shutdown();
	}

	//------------------------------------------------------------ registration

	/**
	 * Registers a polling notification node and starts it when it is enabled and scheduled.
	 */
	public static void register(NotificationNode node) throws DetailedException {
		NotificationData data = new NotificationData(node);
		NotificationData old;
		synchronized (_notifications) {
			old = (NotificationData) _notifications.put(data.getName(), data);
		}
		if (old != null && old != data) {
			old.shutdown(false, false);
		}
		startIfDown(data, true);
	}

	/**
	 * Stops and forgets a polling notification node (without callbacks: the caller notifies).
	 */
	public static void unregister(NotificationNode node) throws DetailedException {
		NotificationData data;
		synchronized (_notifications) {
			data = (NotificationData) _notifications.remove(node.getNSName().getFullName());
		}
		if (data != null) {
			data.shutdown(false, false);
			data.unregister();
		}
	}

	/**
	 * @return the scheduler's data of a polling notification, or null if it is not registered
	 */
	public static NotificationData findNotificationData(String nodeName) {
		synchronized (_notifications) {
			return (NotificationData) _notifications.get(nodeName);
		}
	}

	//------------------------------------------------------------ state

	/**
	 * @return the NotificationData state of the notification, NotificationData.NOTFOUND if it is not registered
	 */
	public static int getScheduleState(String nodeName) {
		NotificationData data = findNotificationData(nodeName);
		return (data == null) ? NotificationData.NOTFOUND : data.getScheduleState();
	}

	/**
	 * Enables (and starts) or disables (after stopping) a polling notification. A disabled
	 * notification is enabled only while its connection is enabled (118.5028 otherwise).
	 */
	public static void setEnable(String nodeName, boolean enable) throws DetailedServiceException {
		NotificationData data = lookup(nodeName);
		try {
			synchronized (data) {
				if (enable) {
					if (data.getScheduleState() == NotificationData.DISABLED) {
						checkConnectionEnabled(data.getNode());
					}
					data.enable(true);
					startIfDown(data, true);
				} else {
					if (data.isStarted()) {
						data.shutdown(true, true);
					}
					data.disable(true);
				}
			}
		} catch (DetailedException de) {
			throw DetailedServiceException.create(de);
		}
	}

	/**
	 * Suspends (after stopping) or resumes (and starts) a polling notification.
	 */
	public static void setSuspend(String nodeName, boolean suspend) throws DetailedServiceException {
		NotificationData data = lookup(nodeName);
		try {
			synchronized (data) {
				if (suspend) {
					if (data.isStarted()) {
						data.shutdown(true, true);
					}
					data.suspend(true);
				} else {
					data.resume(true);
					startIfDown(data, true);
				}
			}
		} catch (DetailedException de) {
			throw DetailedServiceException.create(de);
		}
	}

	/**
	 * Suspends a polling notification and ends a pending suspension whose run does not finish.
	 */
	public static void forceSuspend(String nodeName) throws DetailedServiceException {
		NotificationData data = lookup(nodeName);
		int state = data.getScheduleState();
		if (state == NotificationData.ENABLED || state == NotificationData.DOWN) {
			setSuspend(nodeName, true);
		}
		data.forceFromPending();
	}

	/**
	 * Disables a polling notification and ends a pending disablement whose run does not finish.
	 */
	public static void forceDisable(String nodeName) throws DetailedServiceException {
		NotificationData data = lookup(nodeName);
		data.forceFromPending();
		int state = data.getScheduleState();
		if (state == NotificationData.ENABLED || state == NotificationData.DOWN
				|| state == NotificationData.SUSPENDED) {
			setEnable(nodeName, false);
		}
		data.forceFromPending();
	}

	/**
	 * Disables a polling notification that is not running after its settings changed
	 * (it was suspended or enabled but not started).
	 */
	public static void disableAfterUpdate(String nodeName) throws DetailedException {
		NotificationData data = findNotificationData(nodeName);
		if (data == null)
			return;
		synchronized (data) {
			int state = data.getScheduleState();
			if (state == NotificationData.SUSPENDED || state == NotificationData.DOWN) {
				data.disable(true);
			}
		}
	}

	/**
	 * Sets the schedule of a polling notification from the notificationInterval (seconds),
	 * notificationImmediate and notificationOverlap ("true"/"false") of the settings. The
	 * notification must not be running; an enabled one is started with its new schedule.
	 */
	public static void setSchedule(String nodeName, IData settings) throws DetailedServiceException {
		NotificationData data = lookup(nodeName);
		try {
			synchronized (data) {
				if (data.isStarted()) {
					throw DetailedServiceException.create(116, 3022, nodeName);
				}
				data.setScheduleInfo(settings);
				startIfDown(data, true);
			}
		} catch (DetailedException de) {
			throw DetailedServiceException.create(de);
		}
	}

	//------------------------------------------------------------ views

	/**
	 * @return the state and schedule of a polling notification (NotificationData.getAsData())
	 */
	public static IData getNotificationData(String nodeName) throws DetailedServiceException {
		return lookup(nodeName).getAsData();
	}

	/**
	 * @return the state and schedule of each polling notification of an adapter type
	 */
	public static IData[] getAllNotificationData(String adapterTypeName) {
		ArrayList list = new ArrayList();
		Iterator it = all().iterator();
		while (it.hasNext()) {
			NotificationData data = (NotificationData) it.next();
			if (adapterTypeName == null || adapterTypeName.equals(data.getType())) {
				list.add(data.getAsData());
			}
		}
		return (IData[]) list.toArray(new IData[list.size()]);
	}

	/**
	 * @return the names of the polling notifications of an adapter type in the given state
	 */
	public static ArrayList getAllNotificationNamesByStatus(String adapterTypeName, int state) {
		ArrayList names = new ArrayList();
		Iterator it = all().iterator();
		while (it.hasNext()) {
			NotificationData data = (NotificationData) it.next();
			if ((adapterTypeName == null || adapterTypeName.equals(data.getType()))
					&& data.getScheduleState() == state) {
				names.add(data.getName());
			}
		}
		return names;
	}

	//------------------------------------------------------------ helpers

	private static ArrayList all() {
		synchronized (_notifications) {
			return new ArrayList(_notifications.values());
		}
	}

	private static NotificationData lookup(String nodeName) throws DetailedServiceException {
		NotificationData data = findNotificationData(nodeName);
		if (data == null) {
			throw DetailedServiceException.create(116, 3014, nodeName);
		}
		return data;
	}

	private static void checkConnectionEnabled(NotificationNode node) throws DetailedException {
		String connection = node.getConnectionDataNodeName();
		if (!ConnectionDataNodeManager.getConnectionDataNode(connection).getConnectionResource().isEnabledState()) {
			throw new DetailedException(118, 5028, new String[] { connection },
				AdapterRuntimeGlobals.ERROR_RESOURCE_BUNDLE);
		}
	}

	/**
	 * Starts an enabled notification that is not running, if it has an interval.
	 */
	private static void startIfDown(NotificationData data, boolean doCallback) throws DetailedException {
		if (data.getScheduleState() == NotificationData.DOWN && data.getInterval() > 0) {
			data.startupforAdd(doCallback, true);
		}
	}
}
