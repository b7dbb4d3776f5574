/*
 * Holds, as plain int values fixed at construction, how an adapter is coordinated across a
 * cluster: a coordination mode, four timing values and six per-event callback settings. No setters
 * exist, so after the constructor runs the values can only be read through the getters.
 * getModeValForName turns a mode name into one of the ADAPTER_MODE constants, and toString writes
 * out every field for logging.
 */
package com.wm.pkg.art.cluster;

public class ClusterCoordinationSettings {

    /**
     * These mode values are what getCoordinationMode and getModeValForName return; the callback
     * constants below reuse the values 0 and 1, so an int alone does not tell which kind of
     * setting it is.
     */
    public static final int ADAPTER_MODE_DISABLE = 0;
    public static final int ADAPTER_MODE_STANDBY = 1;
    public static final int ADAPTER_MODE_DISTRIBUTE = 2;
    public static final int ADAPTER_CALLBACK_NORMAL = 0;
    public static final int ADAPTER_CALLBACK_COORDINATED = 1;

    private int _coordinationMode;
    /**
     * Timing values are stored exactly as given; nothing here checks their range or sign.
     */
    private int _executeTimeout;
    private int _setupTimeout;
    private int _keepAliveInterval;
    private int _keepAliveExpireTimeout;
    /**
     * Each callback field is meant to hold ADAPTER_CALLBACK_NORMAL or
     * ADAPTER_CALLBACK_COORDINATED, but the constructor accepts any int without checking.
     */
    private int _enableCallbackSetting;
    private int _disableCallbackSetting;
    private int _startupCallbackSetting;
    private int _shutdownCallbackSetting;
    private int _suspendCallbackSetting;
    private int _resumeCallbackSetting;

    /**
     * Callback settings are either ADAPTER_CALLBACK_NORMAL or ADAPTER_CALLBACK_COORDINATED.
     */
    public ClusterCoordinationSettings(int coordinationMode,int executeTimeout,int keepAliveInterval, int keepAliveExpireTimeout,
                                       int enableCallbackSetting,int disableCallbackSetting,int startupCallbackSetting,int shutdownCallbackSetting,
                                       int suspendCallbackSetting,int resumeCallbackSetting, int setupTimeout) {

        // setupTimeout is the last constructor argument even though its field sits beside
        // executeTimeout, so callers must pass it after resumeCallbackSetting; since every
        // argument is an int, a misplaced value compiles and is stored in the wrong field.
        this._coordinationMode = coordinationMode;
        this._executeTimeout = executeTimeout;
        this._keepAliveInterval = keepAliveInterval;
        this._keepAliveExpireTimeout = keepAliveExpireTimeout;
        this._enableCallbackSetting = enableCallbackSetting;
        this._disableCallbackSetting = disableCallbackSetting;
        this._startupCallbackSetting = startupCallbackSetting;
        this._shutdownCallbackSetting = shutdownCallbackSetting;
        this._setupTimeout = setupTimeout;
        this._suspendCallbackSetting = suspendCallbackSetting;
        this._resumeCallbackSetting = resumeCallbackSetting;

    }

    public int getCoordinationMode() {
        return _coordinationMode;
    }

    public int getExecuteTimeout() {
        return _executeTimeout;
    }

    public int getSetupTimeout() {
        return _setupTimeout;
    }

    public int getKeepAliveInterval() {
        return _keepAliveInterval;
    }

    public int getKeepAliveExpireTimeout() {
        return _keepAliveExpireTimeout;
    }

    public int getEnableCallbackSetting() {
        return _enableCallbackSetting;
    }

    public int getDisableCallbackSetting() {
        return _disableCallbackSetting;
    }
    public int getStartupCallbackSetting() {
        return _startupCallbackSetting;
    }

    public int getShutdownCallbackSetting() {
        return _shutdownCallbackSetting;
    }

    public int getSuspendCallbackSetting() {
        return _suspendCallbackSetting;
    }

    public int getResumeCallbackSetting() {
        return _resumeCallbackSetting;
    }

    @Override
    public String toString() {

        // Name=value pairs are joined with no separator, so mode 2 and execute timeout 30 appear
        // as "_coordinationMode=2_executeTimeout=30".
        String text = "ClusterCoordinationSettings: " +
                "_coordinationMode=" + Integer.toString(_coordinationMode) + "_executeTimeout=" + Integer.toString(_executeTimeout) + "_setupTimeout=" +
                Integer.toString(_setupTimeout) + "_keepAliveInterval=" + Integer.toString(_keepAliveInterval) + "_keepAliveExpireTimeout=" +
                Integer.toString(_keepAliveExpireTimeout) + "_enableCallbackSetting=" + Integer.toString(_enableCallbackSetting) +
                "_disableCallbackSetting=" + Integer.toString(_disableCallbackSetting) + "_startupCallbackSetting=" +
                Integer.toString(_startupCallbackSetting) +
                "_shutdownCallbackSetting=" + Integer.toString(_shutdownCallbackSetting) + "_suspendCallbackSetting=" +
                Integer.toString(_suspendCallbackSetting) + "_resumeCallbackSetting=" +
                Integer.toString(_resumeCallbackSetting);

        return text;
    }

    public final static String DISABLE_MODE_NAME = "disable";
    public final static String DISTRIBUTE_MODE_NAME = "distribute";
    public final static String STANDBY_MODE_NAME = "standby";

    /**
     * Matching ignores case, so "Standby" gives ADAPTER_MODE_STANDBY and "DISTRIBUTE" gives
     * ADAPTER_MODE_DISTRIBUTE.
     */
    static public int getModeValForName(String setting) {
        // Starting from disable makes "disable", an empty string or any unknown name return
        // ADAPTER_MODE_DISABLE; a null name throws NullPointerException because equalsIgnoreCase
        // is called on it.
        int mode = ClusterCoordinationSettings.ADAPTER_MODE_DISABLE;

        if ( setting.equalsIgnoreCase(ClusterCoordinationSettings.STANDBY_MODE_NAME) ) {
            mode = ClusterCoordinationSettings.ADAPTER_MODE_STANDBY;
        }  else if (setting.equalsIgnoreCase(ClusterCoordinationSettings.DISTRIBUTE_MODE_NAME)) {
            mode = ClusterCoordinationSettings.ADAPTER_MODE_DISTRIBUTE;
        }

        return mode;
    }

}
