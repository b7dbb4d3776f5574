package com.wm.pkg.art.callback;

import com.wm.pkg.art.error.DetailedException;

/**
 ** <p>Callbacks can be registered for custom actions during deployment state transitions.</p>
 ** <p>State transition will be informed via call back functions update/delete/init/startup/enable/disable/shutdown/suspend/resume. 
 ** </p>
 **/

public interface CallbackDispatcher {

    int NOTIFY_UPDATE = 0; //update
    int NOTIFY_DELETE = 1; //delete
    int NOTIFY_INIT = 2; //init
    int NOTIFY_STARTUP = 3; //startup
    int NOTIFY_ENABLE = 4; //enable
    int NOTIFY_DISABLE = 5; //disable
    int NOTIFY_SHUTDOWN = 6; //shutdown
    int NOTIFY_SUSPEND = 7; //suspend
    int NOTIFY_RESUME = 8; //resume
    String NOTIFY_UPDATE_CALLBACK_NAME = "updateCallback";
    String NOTIFY_DELETE_CALLBACK_NAME = "deleteCallback";
    String NOTIFY_INIT_CALLBACK_NAME = "initCallback";
    String NOTIFY_STARTUP_CALLBACK_NAME = "startupCallback";
    String NOTIFY_ENABLE_CALLBACK_NAME = "enableCallback";
    String NOTIFY_DISABLE_CALLBACK_NAME = "disableCallback";
    String NOTIFY_SHUTDOWN_CALLBACK_NAME = "shutdownCallback";
    String NOTIFY_SUSPEND_CALLBACK_NAME = "suspendCallback";
    String NOTIFY_RESUME_CALLBACK_NAME = "resumeCallback";
    String[] ORDERED_NAME_LIST = {
        NOTIFY_UPDATE_CALLBACK_NAME,
        NOTIFY_DELETE_CALLBACK_NAME,
        NOTIFY_INIT_CALLBACK_NAME,
        NOTIFY_STARTUP_CALLBACK_NAME,
        NOTIFY_ENABLE_CALLBACK_NAME,
        NOTIFY_DISABLE_CALLBACK_NAME,
        NOTIFY_SHUTDOWN_CALLBACK_NAME,
        NOTIFY_SUSPEND_CALLBACK_NAME,
        NOTIFY_RESUME_CALLBACK_NAME
    };

    /**
     * Callback registered for each state will be invoked
     * during state transition (update/delete/init/startup/enable/disable/shutdown/suspend/resume).
     * @param eventType one of the NOTIFY_* constants
     * @throws DetailedException
     */
    public void notifyEvent(
            int eventType)
            throws DetailedException;

}
