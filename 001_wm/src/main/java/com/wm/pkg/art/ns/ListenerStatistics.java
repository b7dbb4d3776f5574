package com.wm.pkg.art.ns;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.pkg.art.data.IDataExt;

import java.util.Date;

/**
 * A class that maintains the statistics about an execution of a listener.
 */
class ListenerStatistics
{
  long   startTime = 0;
  long   endTime = 0;
  IData document = null;
  IData responseDocument = null;
  Throwable error = null;

  /**
   * Returns the statistics in a data document. The document holds the
   * following fields, each only if set:
   * <ul>
   *   <li>listenerStartDate (a java.util.Date),
   *   <li>listenerTime (a java.lang.Long),
   *   <li>document,
   *   <li>responseDocument, and
   *   <li>error (a java.lang.Throwable).
   * </ul>
   */
  public IData getData() {
    IData data = IDataFactory.create();
    IDataExt dataext = new IDataExt(data);
    if (startTime != 0) {
      dataext.set("listenerStartDate", new Date(startTime));
      if (endTime != 0) {
        dataext.set("listenerTime", new Long(endTime-startTime));
      }
    }

    if (document != null) {
      dataext.set("document", document);
    }
    if (responseDocument != null) {
      dataext.set("responseDocument", responseDocument);
    }
    if (error != null) {
      dataext.set("error", error);
    }
    return data;
  }
}
