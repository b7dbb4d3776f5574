package com.wm.pkg.art.ns;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.pkg.art.data.IDataExt;

import java.util.Date;

/**
 * A class that maintains the statistics about a listener node.
 */
public class ListenerNodeStatistics {
  private Date _creationTime;
  private ThreadLocal _tlData = new ThreadLocal();
  private long _registeredNotifications;
  private long _iterations;
  private long _failures;
  private long _duration;

  public ListenerNodeStatistics(int registeredNotifications) {
    _creationTime = new Date();
    _registeredNotifications = registeredNotifications;
    _iterations = 0;
    _failures = 0;
    _duration = 0;
  }

  private long getStartTime() {
    long time = 0;
    Long lObj = (Long)_tlData.get();
    if (lObj != null) {
      time = lObj.longValue();
    }

    return time;
  }

  private void setStartTime(long time) {
    _tlData.set(new Long(time));
  }

  /**
   * Registers an execution iteration and caches the current system time
   * as the start time for this invocation (in a thread-local variable).
   * <p>
   * Should be followed by a call to either {@link #succeeded}
   * or {@link #failed}.
   */
  public void executing() {
    _iterations++;
    setStartTime(System.currentTimeMillis());
  }

  /**
   * Used to signal that an invocation has succeeded. The time elapsed since
   * the start time cached by {@link #executing} is added to the total
   * duration.
   */
  public void succeeded() {
    _duration += (System.currentTimeMillis() - getStartTime());
  }

  /**
   * Used to signal that an invocation has failed. The time elapsed since
   * the start time cached by {@link #executing} is added to the total
   * duration, and the number of failures is incremented.
   */
  public void failed() {
    _failures++;
    _duration += (System.currentTimeMillis() - getStartTime());
  }

  /**
   * Returns the statistics in a formatted IData document.
   * 
   * @return the statistics in an IData document.
   */
  public synchronized IData getData() {
    IData data = IDataFactory.create();
    IDataExt dext = new IDataExt(data);
    dext.set("listenerCreationTime", _creationTime);
    dext.set("executionCount", new Long(_iterations));
    dext.set("executionTime", new Long(_duration));
    dext.set("failureCount", new Long(_failures));
    return data;
  }
}
