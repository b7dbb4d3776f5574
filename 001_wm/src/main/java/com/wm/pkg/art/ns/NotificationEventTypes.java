package com.wm.pkg.art.ns;

/** 
 * Notification event types and callback field names for listeners.
 */
public interface NotificationEventTypes
{
  /** update notifications */
  int NOTIFY_UPDATE = 0;

  /** delete notifications */
  int NOTIFY_DELETE = 1;

  /** listener node has been initialised */
  int NOTIFY_INIT = 2;

  /** listener node has started processing data */
  int NOTIFY_STARTUP = 3;

  /** listener node has been enabled */
  int NOTIFY_ENABLE = 4;

  /** listener node is being disabled */
  int NOTIFY_DISABLE = 5;

  /** listener node has stopped processing data */
  int NOTIFY_SHUTDOWN = 6;

  /** listener node has been suspended */
  int NOTIFY_SUSPEND = 7;

  /** listener node has been resumed, after suspension */
  int NOTIFY_RESUME = 8;

  /** Name of the NOTIFY_UPDATE callback field */
  String NOTIFY_UPDATE_CALLBACK_NAME = "updateCallback";

  /** Name of the NOTIFY_DELETE callback field */
  String NOTIFY_DELETE_CALLBACK_NAME = "deleteCallback";

  /** Name of the NOTIFY_INIT callback field */
  String NOTIFY_INIT_CALLBACK_NAME = "initCallback";

  /** Name of the NOTIFY_STARTUP callback field */
  String NOTIFY_STARTUP_CALLBACK_NAME = "startupCallback";

  /** Name of the NOTIFY_ENABLE callback field */
  String NOTIFY_ENABLE_CALLBACK_NAME = "enableCallback";

  /** Name of the NOTIFY_DISABLE callback field */
  String NOTIFY_DISABLE_CALLBACK_NAME = "disableCallback";

  /** Name of the NOTIFY_SHUTDOWN callback field */
  String NOTIFY_SHUTDOWN_CALLBACK_NAME = "shutdownCallback";

  /** Name of the NOTIFY_SUSPEND callback field */
  String NOTIFY_SUSPEND_CALLBACK_NAME = "suspendCallback";

  /** Name of the NOTIFY_RESUME callback field */
  String NOTIFY_RESUME_CALLBACK_NAME = "resumeCallback";
}
