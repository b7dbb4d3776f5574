package com.wm.pkg.art.scheduler;

import com.wm.adk.notification.WmPollingNotification;
import com.wm.app.b2b.server.Server;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.pkg.art.error.DetailedException;
import com.wm.pkg.art.error.ErrorManager;
import com.wm.pkg.art.ism.ISMNodeManager;
import com.wm.pkg.art.ns.NotificationNode;
import com.wm.util.CronJob;
import com.wm.util.JournalLogger;

/**
 * Wraps one NotificationNode with its schedule settings and state flags, and is the Runnable its
 * CronJob invokes. The state constants below are derived from these flags by getScheduleState,
 * never stored.
 */
public class NotificationData implements Runnable {

    /**
     * Notification States
     */
     public static final int NOTFOUND = -1;
     public static final int UNSCHEDULED = 0;
     public static final int DISABLED = 1;
     public static final int PENDING_DISABLE = 2;
     public static final int ENABLED = 3;
     public static final int SUSPENDED = 4;
     public static final int DOWN = 5;
     public static final int PENDING_SUSPEND = 6;

    /**
     * NotificationNode this object wraps.
     */
    private final NotificationNode _node;

    /**
     * Whether it is enabled.
     */
    private boolean _enabled;

    /**
     * whether it is suspended.
     */
    private boolean _isSuspended;

    /**
     * whether it has been started.
     */
    private boolean _started;

    /**
     * whether the first poll runs immediately on startup.
     */
    private boolean _immediate;

    /**
     * whether runs may overlap.
     */
    private boolean _overlap;

    /**
     * interval in seconds for this notification.
     */
    private int _interval;

    /**
     * Cron Job
     */
    protected CronJob _job;

    /**
     * Number of active runs
     */
    private int _activeInstanceCount;


    /** Holder for the statistics object of the current run **/
    private Object statisticsObject;


    /**
     * C'tor for Notification Data constructor.
     *
     * @param node NotificationNode for wiring.
     */
    NotificationData (NotificationNode node) {
        _node = node;
        register();
    }

    /**
     * register is used to register a notification node.
     */
    protected void register() {
        // Runs before _started is reset, so a re-register of a started notification is rejected by
        // setScheduleInfo and keeps the old schedule.
        setScheduleInfo(_node.getExtendedStatus());

        _isSuspended = _node.getSuspendStatus();
        _started = false;

        _enabled = _node.getEnabledStatus();
    }

    /**
     * notifications unregistering during package reload.
     *
     * @throws DetailedException detailedException
     */
    protected void unregister() throws DetailedException {

    }

    /**
     * get name of the notification
     *
     * @return notification name
     */
    public String getName() {
        return getNode().getNSName().getFullName();
    }

    /**
     * get package name
     *
     * @return package name
     */
    public String getPackage() {
        return getNode().getPackage().getName();
    }

    /**
     * get notification type
     *
     * @return notification type
     */
    public String getType() {
        return getNode().getAdapterTypeName();
    }

    /**
     * get cron job
     *
     * @return cronjob
     */
    protected CronJob getCronJob() {
        return _job;
    }

    /**
     * get interval
     *
     * @return interval
     */
    public int getInterval() {
        return _interval;
    }

    /**
     * get notification status
     *
     * @return true/false based on notification status
     */
    public boolean isEnabled() {
        return _enabled;
    }

    /**
     * get notification status
     *
     * @return true/false based on notification status
     */
    public boolean isSuspended() {
        return _isSuspended;
    }

    /**
     * get the notification started status
     *
     * @return true/false based on notification status
     */
    public boolean isStarted() {
        return _started;
    }

    boolean allowsOverlap() {
        return _overlap;
    }

    boolean isImmediate() {
        return _immediate;
    }

    public NotificationNode getNode() {
        return _node;
    }

    void setScheduleInfo(int interval, boolean immed, boolean overlap) {
    	// dont allow changes once started
        if (isStarted()) {
            JournalLogger.logError(3022, 116, getName());
            return;
        }

        _interval = interval;
        _immediate = immed;
        _overlap = overlap;
        try {
            // Persisted on the node so getExtendedStatus can restore it on the next register. A
            // failure to persist is ignored and leaves the in-memory values changed.
            _node.setExtendedStatus(getScheduleInfo());
        } catch(com.wm.pkg.art.error.DetailedException de) {}
    }

    int getScheduleState() {
        // Suspension is tested first, so a suspended notification reports SUSPENDED or
        // PENDING_SUSPEND whatever its enabled flag. An enabled one that is not started is DOWN. A
        // disabled one with interval 0 is UNSCHEDULED even while runs are active.
        if (isSuspended()) {
            return (_activeInstanceCount > 0 ? PENDING_SUSPEND : SUSPENDED);
        }

        if (isEnabled()) {
            return (isStarted() ? ENABLED : DOWN);
        } else {
            if (_interval == 0) 	return UNSCHEDULED;
            if (_activeInstanceCount > 0) 	return PENDING_DISABLE;
            return DISABLED;
        }
    }

    public String toString() {
        return "Notification: " + getName() + "--" + getType();
    }

    /**
     * startup
     *
     * @param doCallback whether to call user's callback
     */
    synchronized void startup(boolean doCallback, boolean schedule) throws DetailedException {
    	// Start up only from the DOWN state.
        if (getScheduleState() != DOWN) {
            JournalLogger.logDebugPlus(3, 3527, 116, getName());
            return;
        }

        // A callback failure here propagates and aborts startup before anything is scheduled.
        // Shutdown, disable and suspend instead record the failure and carry on.
        if (doCallback) 
        	getNode().getNotification().notifyEvent(3);

        scheduleCronJob(schedule);

        _started = true;

        ISMNodeManager.statusChange(getName(), 1, 2);
    }

    /**
     * shutdown
     *
     * @param doCallback whether to call user's callback
     */
    synchronized void shutdown(boolean doCallback, boolean schedule) throws DetailedException {
        // Valid shut down only if it is running
        if (!isStarted()) {
            JournalLogger.logDebugPlus(3, 3528, 116, getName());
            return;
        }

        if (doCallback) {
            try {
                // no more calls
                getNode().getNotification().notifyEvent(6);
            } catch(Throwable t) {
                DetailedException de = new DetailedException(116,
                                                             3119, getName(), t);
                ErrorManager.put(de, getName());
            }
        }

   		// Cancels the job but leaves the reference, so runs still in progress decrement normally.
   		cancelCronJob();

        _started = false;

        ISMNodeManager.statusChange(_node.getNSName().getFullName(), 1, 3);
    }

    /**
     * Enables a disabled notification, moving it to the DOWN state.
     *
     * @param doCallback whether to call user's callback
     */
    void enable(boolean doCallback) throws DetailedException {
        // Only DISABLED qualifies. An UNSCHEDULED notification (interval 0) or one with runs still
        // active cannot be enabled.
        if (getScheduleState() != DISABLED) {
            JournalLogger.logDebugPlus(3, 3529, 116, getName());
            return;
        }

        if (doCallback)
        	getNode().getNotification().notifyEvent(4);

        _enabled = true;
        getNode().setEnabledStatus(_enabled);
    }

    /**
     * disable
     *
     * @param doCallback whether to call user's callback
     */
    void disable(boolean doCallback) throws DetailedException {
        int sState = getScheduleState();

        if ((sState != DOWN) && (sState != SUSPENDED)) {
            JournalLogger.logDebugPlus(3, 3530, 116, getName());
            return;
        }

        if (doCallback) 
        	try {
                // no more calls
        		getNode().getNotification().notifyEvent(5);
        	} catch(Throwable t) {
        		DetailedException de = new DetailedException(116,
        				3117, getName(), t);
        		ErrorManager.put(de, getName());
        	}

        _enabled = false;
        getNode().setEnabledStatus(_enabled);

        // Disable is on top of all other states
        _isSuspended = false;
        getNode().setSuspendStatus(_isSuspended);
    }

    /**
     * suspend
     *
     * @param doCallback whether to call user's callback
     */
    void suspend(boolean doCallback) throws DetailedException {
        // DOWN means enabled, not suspended and not started, so a running notification must be
        // shut down before it can be suspended.
        if (getScheduleState() != DOWN) {
            JournalLogger.logDebugPlus(3, 3531, 116, getName());
            return;
        }

        if (doCallback) 
        	try {
                // no more calls
        		getNode().getNotification().notifyEvent(7);
        	} catch(Throwable t) {
        		DetailedException de = new DetailedException(116,
        				3118, getName(), t);
        		ErrorManager.put(de, getName());
        	}

        _isSuspended = true;
        getNode().setSuspendStatus(_isSuspended);
    }

    /**
     * resume
     *
     * @param doCallback whether to call user's callback
     */
    synchronized void resume(boolean doCallback) throws DetailedException {
        if (getScheduleState() != SUSPENDED) {
            JournalLogger.logDebugPlus(3, 3532, 116, getName());
            return;
        }

        if (doCallback) 
        	getNode().getNotification().notifyEvent(8);

        _isSuspended = false;
        getNode().setSuspendStatus(_isSuspended);
    }


    synchronized void forceFromPending() {
        int sState = getScheduleState();

        if ((sState != PENDING_DISABLE) && (sState != PENDING_SUSPEND)) 
        	return;

        if (_activeInstanceCount == 0) 
        	return;

        // Dropping the job reference makes in-flight runs skip their decrement, so clearing the
        // count here leaves the pending state for good.
        _job = null;
        _activeInstanceCount = 0;
    }



    /**
     * CronJob scheduling.
     */
    protected void scheduleCronJob(boolean schedule) throws DetailedException {
        // Convert seconds into ms based on interval
        long msecs = getInterval()*1000L;
        long when = 0;

        if (!isImmediate()) 
        {
        	when = System.currentTimeMillis() + msecs;
        }

        // Overlap disallowed is passed as the job's exclusive flag. With schedule false the job is
        // built but not handed to the scheduler.
        _job = new CronJob(getName(), this, when, msecs,
                           NotificationScheduler.getScheduler().getCron(), !allowsOverlap());

        if (schedule)
            NotificationScheduler.getScheduler().schedule(_job);
    }

    /**
     * cancel the cronjob
     */
    protected void cancelCronJob() {
        if (_job != null) {
            NotificationScheduler.getScheduler().cancel(_job);
        }
    }

    /**
     * Invoked by the notification cron thread pool. Runs the polling notification's execute
     * method while tracking the number of active runs of the current cron job.
     */
    public void run() {
        WmPollingNotification poll = null;

        try {
            // If it gets an exception, it just stops
            poll = (WmPollingNotification)_node.getNotification();
        } catch(DetailedException de) {
            return;
        }

        if (Server.isShuttingDown()) {
            NotificationScheduler.getScheduler().shutDown();
            return;
        }

        // The job is captured before counting so the finally block can tell whether
        // forceFromPending replaced it during this run.
        CronJob myJob = getCronJob();

        try {
            synchronized(this) {
                // The count is raised even when the run then returns because the notification is
                // disabled. The finally block still balances it, since returning inside try runs
                // finally.
                _activeInstanceCount++;
                if (!_enabled) 
                	return;
            }

            poll.execute(this);
        } finally {
            synchronized(this) {
                // Runs that began under a job that forceFromPending has since discarded must not
                // decrement, or the count it reset to zero would go negative.
                if (myJob == getCronJob()) 
                	_activeInstanceCount--;
            }
        }
    }
    
    /**
     * begin, succeed, and fail are all used in the statistics of the data polling notifications.
     * We are mediating requests to the local Polling Notification nodes for node instance specific
     * operations.
     */
    public void begin() {
    	statisticsObject = _node.getNotificationStatisticsObject();
    }

    public void succeed() {
    	_node.notificationSucceed(statisticsObject);
    }

    public void fail(Throwable t) {
    	// Skipped when begin has not supplied a statistics object.
    	if (statisticsObject != null) {
    		_node.notificationFail(statisticsObject, t);
    	}

    }

    void setScheduleInfo(IData data) {
        if (data == null) return;

        IDataCursor idc = data.getCursor();
        boolean immed = false;
        // Only the exact lowercase string "true" sets the flag. Missing or other values give
        // false.
        String s = IDataUtil.getString(idc, "notificationImmediate");

        if ((s != null) && (s.equals("true"))) 
        	immed = true;

        boolean over = false;
        s = IDataUtil.getString(idc, "notificationOverlap");
        if ((s != null) && (s.equals("true"))) 
        	over = true;

        // A missing or unparseable interval becomes 0, which makes a disabled notification
        // UNSCHEDULED.
        int interval = 0;
        s = IDataUtil.getString(idc, "notificationInterval");
        if (s != null) {
            try {
                interval = Integer.parseInt(s);
            } catch(Exception e) {}
        }

        setScheduleInfo(interval, immed, over);
        // On a null data argument, the return above leaves all settings unchanged.
        idc.destroy();
    }

    IData getScheduleInfo(){
        // Keys must match those read by setScheduleInfo(IData) so the stored extended status
        // round-trips.
        IData id = IDataFactory.create(new Object[][]{
            {"notificationInterval",String.valueOf(getInterval())},
            {"notificationImmediate",String.valueOf(isImmediate())},
            {"notificationOverlap",String.valueOf(allowsOverlap())},
        });
        return id;
    }

    public IData getAsData(){
        String enab = getSceduleStateString();
        IData id = IDataFactory.create(new Object[][]{
            {"notificationNodeName", getName()},
            {"notificationEnabled", enab},
            {"notificationInterval",String.valueOf(getInterval())},
            {"notificationImmediate",String.valueOf(isImmediate())},
            {"notificationOverlap",String.valueOf(allowsOverlap())},
            {"packageName", getPackage()},
            {"notificationEvent",getEventConfig()},

        });

      // Cluster settings are appended to the same record as the schedule fields.
      IData clusterSettings = _node.getClusterSettingsOrDefaults();
      IDataUtil.append(clusterSettings, id);

      return id;
    }

    private String getEventConfig()
    {
    	boolean flag = getNode().isPublishToEventbus();
    	return Boolean.toString(flag);
    }

    public void setEventConfig(boolean flag) throws DetailedException
    {
    	getNode().setPublishToEventbus(flag);
    }

    public String getSceduleStateString() {

        String enab = "";
        switch (getScheduleState()) {
            case UNSCHEDULED:
                enab = "unsched";
                break;
            case DISABLED:
                enab = "no";
                break;
            case PENDING_DISABLE:
                enab = "pending";
                break;
            case ENABLED:
                enab = "yes";
                break;
            case SUSPENDED:
            // DOWN and SUSPENDED are both reported as "suspended". NOTFOUND is never produced by
            // getScheduleState, and any unmatched state yields the empty string.
            case DOWN:
                enab = "suspended";
                break;
            case PENDING_SUSPEND:
                enab = "pendingSuspend";
                break;
        }

        return enab;
    }

    protected void startupforAdd(boolean doCallback, boolean schedule) throws DetailedException{
    	startup(doCallback,schedule);
    }
}
