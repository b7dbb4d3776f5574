package com.wm.pkg.art.cluster;

import com.wm.pkg.art.deployment.AdapterTypeManager;
import com.wm.pkg.art.error.DetailedException;
import com.wm.pkg.art.isproxy.ClusterManager;
import com.wm.pkg.art.isproxy.Config;
import com.wm.pkg.art.isproxy.ServerAPI;
import com.wm.pkg.art.isproxy.SharedCacheConfig;
import com.wm.pkg.art.isproxy.util.XMLUtilities;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class ClusterConfig {

  // config parms
  private static final String ADAPTER_POLLING_CONFIG_PREFIX = "watt.art.clusteredPollingNotification.";
  private static final String ADAPTER_LISTENER_CONFIG_PREFIX = "watt.art.clusteredListener.";

  private static final String KEEP_ALIVE_INTERVAL_POSTFIX = "keepAliveInterval";
  private static final String KEEP_ALIVE_EXPIRE_POSTFIX = "keepAliveExpireTimeout";

  private static final String REPO_FAILURE_RETRY_COUNT_POSTFIX = "repoFailureRetryCount";
  private static final String REPO_FAILURE_RETRY_INTERVAL_POSTFIX = "repoFailureRetryInterval";

  // Callback coordination schemes
  private static final String CB_COORD_NONE = "0";
  private static final String CB_COORD_UP_DOWN = "2";
  private static final String CB_COORD_ENABLE_DISABLE = "1";
  private static final String CB_COORD_ENABLE_DISABLE_UP_DOWN = "3";
  private static final String CB_COORD_SUSPEND_RESUME = "4";
  private static final String CB_COORD_SUSPEND_RESUME_UP_DOWN = "5";
  private static final String CB_COORD_SUSPEND_RESUME_ENABLE_DISABLE = "6";
  private static final String CB_COORD_SUSPEND_RESUME_ENABLE_DISABLE_UP_DOWN = "7";
  static final String[] VALID_POLLING_CALLBACK_SCHEMES = new String[] { CB_COORD_NONE, CB_COORD_UP_DOWN, CB_COORD_ENABLE_DISABLE,
      CB_COORD_ENABLE_DISABLE_UP_DOWN, CB_COORD_SUSPEND_RESUME, CB_COORD_SUSPEND_RESUME_UP_DOWN, CB_COORD_SUSPEND_RESUME_ENABLE_DISABLE,
      CB_COORD_SUSPEND_RESUME_ENABLE_DISABLE_UP_DOWN };
  static final String[] VALID_LISTENER_CALLBACK_SCHEMES = new String[] { CB_COORD_NONE, CB_COORD_UP_DOWN, CB_COORD_ENABLE_DISABLE,
      CB_COORD_ENABLE_DISABLE_UP_DOWN, };

  // Coordination Modes
  static final String[] VALID_POLLING_RUN_MODES = new String[] { "disable", "standby", "distribute" };
  static final String[] VALID_LISTENER_RUN_MODES = new String[] { "disable", "standby" };

  private static String _repoLockTimeout = null;
  private static String _SCLockTimeout = null;
  private static HashMap _adapterSettingsTable = new HashMap();

  private final static ClusterConfig _instance = new ClusterConfig();

  /**
   * Answers if the server is member of a cluster.
   * 
   * @return true if the IS is member of a cluster, false otherwise
   */
  public static boolean isServerClustered() {
    return "true".equalsIgnoreCase(ClusterManager.getClusterEnabled());
  }

  /**
   * @return the server name if known or null
   */
  public static String getMyServerName() {
    return ClusterManager.getNodeName();
  }

  /**
   * @return the interval in msec for the keep alive thread update interval of the polling notification timer in shared cache
   */
  public static int getPollingNotKeepAliveInterval() {
    String settingName = ADAPTER_POLLING_CONFIG_PREFIX + KEEP_ALIVE_INTERVAL_POSTFIX;
    String setting = getServerConfigValue(getSharedCacheLockTimeout(), settingName);    
    return Integer.parseInt(setting);
  }

  /**
   * @return the interval for the keep alive thread of the polling notificatione expire timer in shared cache
   */
  public static int getPollingNotKeepAliveExpireTimeout() {
    String settingName = ADAPTER_POLLING_CONFIG_PREFIX + KEEP_ALIVE_EXPIRE_POSTFIX;
    String setting = getServerConfigValue(String.valueOf(getPollingNotKeepAliveInterval()), settingName);    
    return Integer.parseInt(setting);    
  }

  /**
   * @param adapterName
   * @param templateName
   * @return a list of supported modes (upper limit)
   */
  public static ArrayList getSupportedPollingModes(String adapterName, String templateName) {
    ArrayList modes = new ArrayList();
    AdapterSettings adapterSetting = getAdapterProps(adapterName);

    String maxMode = adapterSetting.getPollingModeLimit(templateName);
    modes.add("disable");
    if (!maxMode.equalsIgnoreCase("disable")) {
      modes.add("standby");
      if (!maxMode.equalsIgnoreCase("standby")) {
        modes.add("distribute");
      }
    }
    return modes;
  }

  /**
   * @param adapterName
   * @param templateName
   * @return 1 if the enable method on the notification template should be called if it is enabled, 0 otherwise
   */
  public static int getPollingEnableCallbackSetting(String adapterName, String templateName) {
    int setting = 0;
    AdapterSettings adapterSetting = getAdapterProps(adapterName);
    // enable
    String cfgVal = adapterSetting.getPollingCallbackScheme(templateName);
    if (cfgVal.equalsIgnoreCase(ClusterConfig.CB_COORD_ENABLE_DISABLE) || //
        cfgVal.equalsIgnoreCase(ClusterConfig.CB_COORD_ENABLE_DISABLE_UP_DOWN) || //
        cfgVal.equalsIgnoreCase(ClusterConfig.CB_COORD_SUSPEND_RESUME_ENABLE_DISABLE) || //
        cfgVal.equalsIgnoreCase(ClusterConfig.CB_COORD_SUSPEND_RESUME_ENABLE_DISABLE_UP_DOWN)) {
      setting = 1;
    }
    return setting;
  }

  /**
   * @param adapterName
   * @param templateName
   * @return 1 if the disable method on the notification template should be called if it is disabled, 0 otherwise
   */
  public static int getPollingDisableCallbackSetting(String adapterName, String templateName) {
    // disable follows the enable setting
    return getPollingEnableCallbackSetting(adapterName, templateName);
  }

  /**
   * The count of retries after a failed repository access of poll by queue actions<br>
   * 
   * @return e.g. 0, 5 (negative or invalid values yield 0)
   */
  public static int getRepoFailureRetryCount() {
    String settingName = ADAPTER_POLLING_CONFIG_PREFIX + REPO_FAILURE_RETRY_COUNT_POSTFIX;
    String setting = getServerConfigValue("5", settingName);
    int result = 0;
    try {
      result = Integer.parseInt(setting);
      if (result < 0) {
        result = 0;
      }
    } catch (NumberFormatException e) {
      result = 0;
    }
    return result;
  }

  /**
   * The interval in msec to wait after a failed repos access for a retry of poll by queue actions<br>
   * 
   * @return e.g. 180000, 10000 (min 10sec)
   */
  public static int getRepoFailureRetryInterval() {
    String settingName = ADAPTER_POLLING_CONFIG_PREFIX + REPO_FAILURE_RETRY_INTERVAL_POSTFIX;
    String setting = getServerConfigValue("180000", settingName);
    int result = 0;
    try {
      result = Integer.parseInt(setting);
      if (result < 10000) {
        result = 10000;
      }
    } catch (NumberFormatException e) {
      result = 10000;
    }
    return result;
  }

  /**
   * @param adapterName
   * @param templateName
   * @return 1 if the enable method on the notification template should be called on startup if it is enabled, 0 otherwise <br>
   */
  public static int getPollingStartupCallbackSetting(String adapterName, String templateName) {
    int setting = 0;
    AdapterSettings adapterSetting = getAdapterProps(adapterName);

    String cfgVal = adapterSetting.getPollingCallbackScheme(templateName);
    if (cfgVal.equalsIgnoreCase(ClusterConfig.CB_COORD_UP_DOWN) || //
        cfgVal.equalsIgnoreCase(ClusterConfig.CB_COORD_ENABLE_DISABLE_UP_DOWN) || //
        cfgVal.equalsIgnoreCase(ClusterConfig.CB_COORD_SUSPEND_RESUME_UP_DOWN) || //
        cfgVal.equalsIgnoreCase(ClusterConfig.CB_COORD_SUSPEND_RESUME_ENABLE_DISABLE_UP_DOWN)) {
      setting = 1;
    }
    return setting;
  }

  /**
   * @param adapterName
   * @param templateName
   * @return 1 if the suspend method on the notification template should be called when it is disabled for suspension, 0 otherwise <br>
   */
  public static int getPollingSuspendCallbackSetting(String adapterName, String templateName) {
    int setting = 0;
    AdapterSettings adapterSetting = getAdapterProps(adapterName);

    String cfgVal = adapterSetting.getPollingCallbackScheme(templateName);
    if (cfgVal.equalsIgnoreCase(ClusterConfig.CB_COORD_SUSPEND_RESUME) || //
        cfgVal.equalsIgnoreCase(ClusterConfig.CB_COORD_SUSPEND_RESUME_UP_DOWN) || //
        cfgVal.equalsIgnoreCase(ClusterConfig.CB_COORD_SUSPEND_RESUME_ENABLE_DISABLE) || //
        cfgVal.equalsIgnoreCase(ClusterConfig.CB_COORD_SUSPEND_RESUME_ENABLE_DISABLE_UP_DOWN)) {
      setting = 1;
    }
    return setting;
  }

  /**
   * @param adapterName
   * @param templateName
   * @return 1 if the resume method on the notification template should be called when it is enabled, 0 otherwise
   */
  public static int getPollingResumeCallbackSetting(String adapterName, String templateName) {
    // resume follows the suspend setting
    return getPollingSuspendCallbackSetting(adapterName, templateName);
  }

  /**
   * Returns the stored polling settings of the template.
   * 
   * @return The HashMap containing the stored polling settings of the template or null
   */
  @SuppressWarnings("unchecked")
  public static HashMap getPollingSharedSettings(String adapterName, String templateName) {
    AdapterSettings adapterSetting = getAdapterProps(adapterName);
    return adapterSetting.getPollingSharedSettings(templateName);
  }

  /**
   * Compares the stored polling shared settings with the given ones.
   * 
   * @throws DetailedException if the callback scheme differs
   */
  @SuppressWarnings("unchecked")
  public static void checkPollingSharedSettings(String adapterName, String templateName, HashMap settings) throws DetailedException {
    AdapterSettings adapterSetting = getAdapterProps(adapterName);
    adapterSetting.checkPollingSharedSettings(templateName, settings);
  }

  /**
   * @param adapterName
   * @param templateName
   * @return 1 if the disable method on the polling template should be called when it is disabled for shutdown, 0 otherwise <br>
   */
  public static int getPollingShutdownCallbackSetting(String adapterName, String templateName) {
    // the setting is the same as on startup
    return getPollingStartupCallbackSetting(adapterName, templateName);
  }

  /**
   * @param adapterName
   * @param templateName
   * @return 1 if the enable method on the listener template should be called if it is enabled, 0 otherwise
   */
  public static int getListenerNotEnableCallbackSetting(String adapterName, String templateName) {
    int setting = 0;
    AdapterSettings adapterSetting = getAdapterProps(adapterName);
    // enable
    String cfgVal = adapterSetting.getListenerNotCallbackScheme(templateName);
    if (cfgVal.equalsIgnoreCase(ClusterConfig.CB_COORD_ENABLE_DISABLE) || //
        cfgVal.equalsIgnoreCase(ClusterConfig.CB_COORD_ENABLE_DISABLE_UP_DOWN)) {
      setting = 1;
    }
    return setting;
  }

  /**
   * @param adapterName
   * @param templateName
   * @return 1 if the disable method on the listener template should be called if it is disabled, 0 otherwise
   */
  public static int getListenerNotDisableCallbackSetting(String adapterName, String templateName) {
    // disable follows the enable setting
    return getListenerNotEnableCallbackSetting(adapterName, templateName);
  }

  /**
   * @param adapterName
   * @param templateName
   * @return 1 if the enable method on the listener template should be called if it is started up, 0 otherwise
   */
  public static int getListenerNotStartupCallbackSetting(String adapterName, String templateName) {
    int setting = 0;
    AdapterSettings adapterSetting = getAdapterProps(adapterName);
    // startup
    String cfgVal = adapterSetting.getListenerNotCallbackScheme(templateName);
    if (cfgVal.equalsIgnoreCase(ClusterConfig.CB_COORD_UP_DOWN) || //
        cfgVal.equalsIgnoreCase(ClusterConfig.CB_COORD_ENABLE_DISABLE_UP_DOWN)) {
      setting = 1;
    }
    return setting;
  }

  /**
   * @param adapterName
   * @param templateName
   * @return 1 if the disable method on the listener template should be called in shutdown if a listener is running, 0 otherwise
   */
  public static int getListenerNotShutdownCallbackSetting(String adapterName, String templateName) {
    // the setting is the same as on startup
    return getListenerNotStartupCallbackSetting(adapterName, templateName);
  }

  /**
   * @return the interval in msec for the keep alive thread update interval of the listener notification timer in shared cache
   */
  public static int getListenerKeepAliveInterval() {
    String settingName = ADAPTER_LISTENER_CONFIG_PREFIX + KEEP_ALIVE_INTERVAL_POSTFIX;
    String setting = getServerConfigValue(getSharedCacheLockTimeout(), settingName);
    return Integer.parseInt(setting);
  }

  /**
   * @return the interval for the keep alive thread of the listener notificatione expire timer in shared cache
   */
  public static int getListenerKeepAliveExpireTimeout() {
    String settingName = ADAPTER_LISTENER_CONFIG_PREFIX + KEEP_ALIVE_EXPIRE_POSTFIX;
    String setting = getServerConfigValue(String.valueOf(getListenerKeepAliveInterval()), settingName);
    return Integer.parseInt(setting);
  }

  /**
   * @param adapterName
   * @param templateName
   * @return a list of supported modes (upper limit)
   */
  public static ArrayList getSupportedListenerModes(String adapterName, String templateName) {
    ArrayList modes = new ArrayList();
    AdapterSettings adapterSetting = getAdapterProps(adapterName);

    String maxMode = adapterSetting.getListenerModeLimit(templateName);
    modes.add("disable");
    if (!maxMode.equalsIgnoreCase("disable")) {
      modes.add("standby");
    }
    return modes;
  }

  private static String getServerConfigValue(String defaultValue, String key) {
    String v = Config.getProperty(key);
    if (v == null) {
      CoordinationLog.thinTraceMsg("Using default value for " + key);
      v = defaultValue;
      Config.setProperty(key, defaultValue);
    }
    return v;
  }

  private static String getSharedCacheLockTimeout() {
    if (_SCLockTimeout == null || "".equals(_SCLockTimeout.trim())) {
      try {
        return SharedCacheConfig.getMaxLockDuration();
      } catch (Throwable t) {
        _SCLockTimeout = "180000";
      }
    }
    return _SCLockTimeout;
  }

  private static AdapterSettings getAdapterProps(String adapterName) {
    synchronized (_adapterSettingsTable) {
      AdapterSettings props = (AdapterSettings) _adapterSettingsTable.get(adapterName);
      if (props == null) {
        props = _instance.new AdapterSettings(adapterName);
        _adapterSettingsTable.put(adapterName, props);
      }
      return props;
    }
  }

  private class AdapterSettings {

    private static final String SETTINGS_TAG = "clusterProps";
    private static final String POLLING_NOTIFICATION_SETTINGS_TAG = "pollingNotifications";
    private static final String LISTENER_NOTIFICATION_SETTINGS_TAG = "listenerNotifications";
    private static final String LISTENER_SETTINGS_TAG = "listeners";
    private static final String TEMPLATE_TAG = "template";
    private static final String CLASS_NAME_TAG = "@className";
    private static final String MODE_LIMIT_TAG = "runtimeModeLimit";
    private static final String CALLBACK_SCHEME_TAG = "callbackScheme";

    private static final String FILE_NAME = "clusterProperties.cnf";
    private static final String DEFAULT_MAP_ENTRY = "default";

    private File _configFileLocation;
    private final String _adapterName;

    private HashMap _pollingProperties;
    private HashMap _listenerProperties;
    private HashMap _listenerNotProperties;

    private HashMap _defaultPollingTemplate;
    private HashMap _defaultListenerTemplate;
    private HashMap _defaultListenerNotTemplate;

    private boolean _isPersisted;

    /**
     * Attempts to load the cluster settings from the associated XML configuration file. If the file cannot be located or its contents cannot
     * be read then it is assumed that this is the first time the cluster defaults have been requested for the specified adapter and so we
     * generate the data structure using the in-line default values provided (see above). This data is then persisted for next time.
     * 
     * @param adapterName
     */
    public AdapterSettings(String adapterName) {
      _pollingProperties = null;
      _listenerProperties = null;
      _listenerNotProperties = null;

      _defaultPollingTemplate = new HashMap();
      _defaultPollingTemplate.put(CALLBACK_SCHEME_TAG, CB_COORD_ENABLE_DISABLE);
      _defaultPollingTemplate.put(MODE_LIMIT_TAG, "standby");

      _defaultListenerNotTemplate = new HashMap();
      _defaultListenerNotTemplate.put(CALLBACK_SCHEME_TAG, CB_COORD_ENABLE_DISABLE);

      _defaultListenerTemplate = new HashMap();
      _defaultListenerTemplate.put(MODE_LIMIT_TAG, "standby");

      _adapterName = adapterName;
      HashMap clusterProps = loadConfigFileData();

      if (clusterProps != null) {
        _pollingProperties = decodePollingSettings(clusterProps);
        _listenerProperties = decodeListenerSettings(clusterProps);
        _listenerNotProperties = decodeListenerNotSettings(clusterProps);

        _isPersisted = true;
      }

      if (_pollingProperties == null) {
        _pollingProperties = new HashMap();
        _pollingProperties.put(DEFAULT_MAP_ENTRY, _defaultPollingTemplate);

        _isPersisted = false;
      }

      if (_listenerProperties == null) {
        _listenerProperties = new HashMap();
        _listenerProperties.put(DEFAULT_MAP_ENTRY, _defaultListenerTemplate);

        _isPersisted = false;
      }

      if (_listenerNotProperties == null) {
        _listenerNotProperties = new HashMap();
        _listenerNotProperties.put(DEFAULT_MAP_ENTRY, _defaultListenerNotTemplate);

        _isPersisted = false;
      }

      if (!_isPersisted) {
        saveFileData(encodeClusterSettings());
      }
    }

    /**
     * Retrieves the polling coordination scheme setting associated with the template class name specified and the default value for the
     * specified setting as defined in the XML configuration file (if no class-specific value can be found). If neither of these are present,
     * then the default value as per the in-line definition provided above is returned. In the case of polling coordination settings, this
     * will generally be 'ENABLE_DISABLE'.
     * <p>
     * If the stored value is not a valid scheme, it is reset to the default.
     * 
     * @param templateName
     * @return
     */
    public synchronized String getPollingCallbackScheme(String templateName) {
      return getProp(_pollingProperties, templateName, CALLBACK_SCHEME_TAG, VALID_POLLING_CALLBACK_SCHEMES, _defaultPollingTemplate);
    }

    /**
     * Retrieves the listener coordination scheme setting associated with the template class name specified and the default value for the
     * specified setting as defined in the XML configuration file (if no class-specific value can be found). If neither of these are present,
     * then the default value as per the in-line definition provided above is returned. In the case of listener coordination settings, this
     * will generally be 'ENABLE_DISABLE'.
     * <p>
     * If the stored value is not a valid scheme, it is reset to the default.
     * 
     * @param templateName
     * @return
     */
    public synchronized String getListenerNotCallbackScheme(String templateName) {
      return getProp(_listenerNotProperties, templateName, CALLBACK_SCHEME_TAG, VALID_LISTENER_CALLBACK_SCHEMES, _defaultListenerNotTemplate);
    }

    /**
     * Retrieves the polling mode setting associated with the template class name specified and the default value for the specified setting
     * as defined in the XML configuration file (if no class-specific value can be found). If neither of these are present, then the default
     * value as per the in-line definition provided above is returned. In the case of polling mode, this will generally be 'STANDBY'.
     * <p>
     * If the stored value is not a valid mode, it is reset to the default.
     * 
     * @param templateName
     * @return
     */
    public synchronized String getPollingModeLimit(String templateName) {
      return getProp(_pollingProperties, templateName, MODE_LIMIT_TAG, VALID_POLLING_RUN_MODES, _defaultPollingTemplate);
    }

    /**
     * Retrieves the template specific polling notification settings.
     * 
     * @param templateName
     * @return
     */
    public HashMap getPollingSharedSettings(String templateName) {
      return (HashMap) _pollingProperties.get(templateName);
    }

    /**
     * Checks the callback scheme of the given polling notification settings against the stored value.
     * 
     * @param templateName
     * @param settings
     * @throws DetailedException if the callback scheme differs
     */
    public void checkPollingSharedSettings(String templateName, HashMap settings) throws DetailedException {
      HashMap localSettings = getPollingSharedSettings(templateName);
      if (!((String) settings.get(CALLBACK_SCHEME_TAG)).equals(localSettings.get(CALLBACK_SCHEME_TAG))) {
        throw new DetailedException(114, 710, new String[] {}, "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle", null);
      }
    }

    /**
     * Retrieves the listener mode setting associated with the template class name specified and the default value for the specified setting
     * as defined in the XML configuration file (if no class-specific value can be found). If neither of these are present, then the default
     * value as per the in-line definition provided above is returned. In the case of listener mode, this will generally be 'STANDBY'.
     * <p>
     * If the stored value is not a valid mode, it is reset to the default.
     * 
     * @param templateName
     * @return
     */
    public synchronized String getListenerModeLimit(String templateName) {
      return getProp(_listenerProperties, templateName, MODE_LIMIT_TAG, VALID_LISTENER_RUN_MODES, _defaultListenerTemplate);
    }

    /**
     * Looks up the specified settings for the templateName specified from the hashmap provided and returns the associated value. If no
     * settings for the specified templateName exist, we create new ones (by cloning the defaultTemplate provided) and set the persisted
     * flag to false so that the settings (including any previous ones within the data structure) are persisted when next possible. A
     * missing or invalid value is replaced by the value of the defaultTemplate.
     * 
     * @param propsTbl
     * @param templateName
     * @param settingName
     * @param possibleVals
     * @param defaultTemplate
     * @return
     */
    @SuppressWarnings("unchecked")
    private String getProp(HashMap propsTbl, String templateName, String settingName, String[] possibleVals, HashMap defaultTemplate) {
      if (!propsTbl.containsKey(templateName)) {
        propsTbl.put(templateName, defaultTemplate.clone());
        _isPersisted = false;
        CoordinationLog.debugMsg(1408, new String[] { templateName, _adapterName });
      }

      HashMap entry = (HashMap) propsTbl.get(templateName);
      String res = (String) entry.get(settingName);
      if ((res == null) || !Arrays.asList(possibleVals).contains(res)) {
        res = (String) defaultTemplate.get(settingName);
        entry.put(settingName, res);
        _isPersisted = false;
        CoordinationLog.debugMsg(1409, new String[] { settingName, templateName, _adapterName });
      }

      if (!_isPersisted) {
        saveFileData(encodeClusterSettings());
      }

      return res;
    }

    /**
     * Locates the adapter's associated configuration file (if one exists) and returns its contents as a HashMap (loaded from an equivalent
     * XML document).
     * 
     * @return The HashMap generated from the XML document that is stored for this cluster adapter.
     */
    @SuppressWarnings("unchecked")
    private HashMap loadConfigFileData() {
      _configFileLocation = locateAdapterConfigFile(_adapterName);

      if (_configFileLocation == null) {
        return null;
      }

      BufferedInputStream stream;
      try {
        if (!_configFileLocation.exists()) {
          CoordinationLog.thinTraceMsg(1410, new String[] { FILE_NAME, _adapterName });
          return null;
        } else if (!_configFileLocation.canRead()) {
          CoordinationLog.errorMsg(1411, new String[] { FILE_NAME, _adapterName });
          return null;
        } else {
          stream = new BufferedInputStream(new FileInputStream(_configFileLocation));
        }
      } catch (Throwable t) {
        CoordinationLog.errorMsg(1411, new String[] { FILE_NAME, _adapterName }, t);
        return null;
      }

      try {
        HashMap dataWrapper = XMLUtilities.xmlStreamToHashMap(stream, new String[] { TEMPLATE_TAG });
        if (dataWrapper == null) {
          CoordinationLog.errorMsg(1412, new String[] { FILE_NAME, _adapterName });
          return null;
        }
        HashMap data = (HashMap) dataWrapper.get(SETTINGS_TAG);
        return data;
      } catch (Throwable t) {
        CoordinationLog.errorMsg(1412, new String[] { FILE_NAME, _adapterName }, t);
      }
      return null;
    }

    /**
     * Attempts to locate the cluster settings data for the specified adapter.
     * 
     * @param adapterName
     * 
     * @return The file handle for the cluster configuration file to use or null if one cannot be found
     */
    private File locateAdapterConfigFile(String adapterName) {
      File configFile = null;

      try {
        String packageName = AdapterTypeManager.getAdapterType(adapterName).getAdapterPackageName();
        if (packageName == null) {
          throw new Exception();
        }

        File configDir = ServerAPI.getPackageConfigDir(packageName);
        configFile = new File(configDir, FILE_NAME);
      } catch (Throwable t) {
        CoordinationLog.debugMsg(1413, new String[] { FILE_NAME, adapterName });
        configFile = null;
      }

      return configFile;
    }

    /**
     * Retrieves the polling mode and callback settings for this adapter from the pollingNotifications branch of the HashMap (stored as an
     * XML structure) provided. The branch holds the default RuntimeModeLimit (see VALID_POLLING_RUN_MODES) and CallbackScheme (see
     * VALID_POLLING_CALLBACK_SCHEMES) and a list of template entries, each with a className.
     * 
     * @param codedData
     * 
     * @return A HashMap object containing the results of the parse or null if the operation failed
     */
    @SuppressWarnings("unchecked")
    private HashMap decodePollingSettings(HashMap codedData) {
      return decodeBranch(codedData, POLLING_NOTIFICATION_SETTINGS_TAG, _defaultPollingTemplate, true, true);
    }

    /**
     * Retrieves the listener notification callback settings for this adapter from the listenerNotifications branch of the HashMap (stored
     * as an XML structure) provided. The branch holds the default CallbackScheme (see VALID_LISTENER_CALLBACK_SCHEMES) and a list of
     * template entries, each with a className.
     * 
     * @param codedData
     * 
     * @return A HashMap object containing the results of the parse or null if the operation failed
     */
    @SuppressWarnings("unchecked")
    private HashMap decodeListenerNotSettings(HashMap codedData) {
      return decodeBranch(codedData, LISTENER_NOTIFICATION_SETTINGS_TAG, _defaultListenerNotTemplate, true, false);
    }

    /**
     * Retrieves the listener mode settings for this adapter from the listeners branch of the HashMap (stored as an XML structure) provided.
     * The branch holds the default RuntimeModeLimit (see VALID_LISTENER_RUN_MODES) and a list of template entries, each with a className.
     * 
     * @param codedData
     * 
     * @return A HashMap object containing the results of the parse or null if the operation failed
     */
    @SuppressWarnings("unchecked")
    private HashMap decodeListenerSettings(HashMap codedData) {
      return decodeBranch(codedData, LISTENER_SETTINGS_TAG, _defaultListenerTemplate, false, true);
    }

    /**
     * Reads the default RuntimeModeLimit and/or CallbackScheme of the branch specified into the given default template and collects the
     * template entries by their class name. If a selected default is missing, the settings are marked as not persisted. Reading stops at the
     * first template without a class name.
     * 
     * @param codedData
     * @param branchName
     * @param defaultTemplate
     * @param includeCb
     * @param includeMode
     * 
     * @return the settings by template name, or null if the branch cannot be read
     */
    @SuppressWarnings("unchecked")
    private HashMap decodeBranch(HashMap codedData, String branchName, HashMap defaultTemplate, boolean includeCb, boolean includeMode) {
      String cbScheme = null;
      String rtmLimit = null;
      HashMap decodedData = new HashMap();

      try {
        codedData = (HashMap) codedData.get(branchName);
        if (includeCb) {
          cbScheme = (String) codedData.get(CALLBACK_SCHEME_TAG);
        }
        if (includeMode) {
          rtmLimit = (String) codedData.get(MODE_LIMIT_TAG);
        }

        if ((includeCb && (cbScheme == null)) || (includeMode && (rtmLimit == null))) {
          _isPersisted = false;
        } else {
          if (includeCb) {
            defaultTemplate.put(CALLBACK_SCHEME_TAG, cbScheme);
          }

          if (includeMode) {
            defaultTemplate.put(MODE_LIMIT_TAG, rtmLimit);
          }
        }
        decodedData.put(DEFAULT_MAP_ENTRY, defaultTemplate);

        HashMap[] templates = (HashMap[]) codedData.get(TEMPLATE_TAG);
        if (templates != null) {
          for (int i = 0; i < templates.length; i++) {
            String templateName = (String) templates[i].get(CLASS_NAME_TAG);
            if (templateName != null) { // guard against templates without class name
              decodedData.put(templateName, templates[i]);
            } else {
              CoordinationLog.debugMsg(1414, new String[] { _configFileLocation.getAbsolutePath() });
              return decodedData;
            }
          }
        }
      } catch (Throwable t) {
        decodedData = null;
      }
      return decodedData;
    }

    /**
     * Converts this object's cluster settings data to a hashmap so that it can be persisted afterwards.
     * 
     * @return
     */
    private HashMap encodeClusterSettings() {
      HashMap settings = new HashMap();

      settings.put(POLLING_NOTIFICATION_SETTINGS_TAG, encodeClusterSettings(_pollingProperties, true, true));
      settings.put(LISTENER_NOTIFICATION_SETTINGS_TAG, encodeClusterSettings(_listenerNotProperties, true, false));
      settings.put(LISTENER_SETTINGS_TAG, encodeClusterSettings(_listenerProperties, false, true));

      return settings;
    }

    /**
     * Converts this object's cluster settings data to a hashmap so that it can be persisted afterwards.<p>
     * @param props
     * @param includeCbSettings
     * @param includeMdSettings
     * @return
     */
    @SuppressWarnings("unchecked")
    private HashMap encodeClusterSettings(HashMap props, boolean includeCbSettings, boolean includeMdSettings) {
      Iterator keyList = props.keySet().iterator();
      HashMap codedData = new HashMap();
      Vector templates = new Vector();
      while (keyList.hasNext()) {
        String key = (String) keyList.next();
        HashMap data = (HashMap) props.get(key);
        if (key.equals(DEFAULT_MAP_ENTRY)) {
          if (includeCbSettings) {
            codedData.put(CALLBACK_SCHEME_TAG, data.get(CALLBACK_SCHEME_TAG));
          }
          if (includeMdSettings) {
            codedData.put(MODE_LIMIT_TAG, data.get(MODE_LIMIT_TAG));
          }
        } else {
          data.put(CLASS_NAME_TAG, key);
          templates.add(data);
        }
      }

      int templateCount = templates.size();
      if (templateCount > 0) {
        HashMap[] array = new HashMap[templates.size()];
        array = (HashMap[]) templates.toArray(array);
        codedData.put(TEMPLATE_TAG, array);
      }
      return codedData;
    }

    /**
     * Writes the specified XML data for the adapter to the associated XML configuration file.
     * 
     * @param xmlData
     */
    private void saveFileData(HashMap xmlData) {
      FileOutputStream stream = null;
      if ((_configFileLocation != null) && !_isPersisted) {
        HashMap wrapperData = new HashMap();
        wrapperData.put(SETTINGS_TAG, xmlData);

        try {
          try {
            stream = new FileOutputStream(_configFileLocation);
            int size = XMLUtilities.hashMapToXMLStream(wrapperData, stream);
            if (size > 0) {
              stream.flush();
              _isPersisted = true;
            } else {
              CoordinationLog.errorMsg(1415, new String[] { _adapterName });
            }
          } finally {
            if (stream != null) {
              stream.close();
            }
          }
        } catch (Throwable t) {
          CoordinationLog.errorMsg(1416, new String[] { _adapterName, t.toString() }, t);
        }
      }
    }
  }
}
