/*
 * Records per-service usage: a call count, total elapsed time and the statistics of the latest
 * call and of the latest failed call, which getData returns as an IData document. A caller takes
 * the object from beginInvocation and passes it back to one endInvocation overload when the call
 * finishes. Every method that touches the shared counters holds this object's lock.
 */
package com.wm.pkg.art.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

import java.util.Date;

class ServiceStatistics {

    Date creationDate = new Date();
    long invocationCount = 0;
    long totalInvocationTime = 0;
    InvocationStatistics mostRecentInvocationStatistics = null;
    InvocationStatistics mostRecentErrorStatistics = null;

    public ServiceStatistics() {}

    /**
     * Unsynchronized because it touches only a new object. Nothing is counted until the returned
     * object reaches an endInvocation overload.
     */
    public InvocationStatistics beginInvocation() {
        InvocationStatistics invocationStats = new InvocationStatistics();
        invocationStats.startTime = System.currentTimeMillis();
        return invocationStats;
    }

    public synchronized void endInvocation(InvocationStatistics invocationStats, IData pipeline) {
        invocationStats.endTime = System.currentTimeMillis();
        invocationCount++;
        invocationStats.pipeline = pipeline;
        // Elapsed wall-clock milliseconds: a start of 1000 and an end of 1250 add 250 to the
        // total.
        long invocationTime = invocationStats.endTime - invocationStats.startTime;
        totalInvocationTime += invocationTime;
        mostRecentInvocationStatistics = invocationStats;
    }

    public synchronized void endInvocation(InvocationStatistics invocationStats, IData pipeline, Throwable error) {
        // Delegating means a failed call is counted and timed like a success and also becomes the
        // most recent invocation. The lock is reentrant, so the nested synchronized call does not
        // block.
        this.endInvocation(invocationStats, pipeline);
        invocationStats.error = error;
        mostRecentErrorStatistics = invocationStats;
    }

    public synchronized IData getData() {
        IData data = IDataFactory.create();
        IDataCursor cursor = data.getCursor();
        IDataUtil.put(cursor, "serviceCreationDate", creationDate);
        IDataUtil.put(cursor, "invocationCount", new Long(invocationCount));
        // Timing entries are omitted until the first call ends, which also avoids dividing by
        // zero. A total of 250 over 2 calls gives an average of 125.0.
        if (invocationCount > 0) {
            IDataUtil.put(cursor, "totalInvocationTime", new Long(totalInvocationTime));
            IDataUtil.put(cursor, "averageInvocationTime", new Double((double) totalInvocationTime / invocationCount));
            if (mostRecentInvocationStatistics != null) {
                IDataUtil.put(cursor, "mostRecentInvocation", mostRecentInvocationStatistics.getData());
            }
            if (mostRecentErrorStatistics != null) {
                IDataUtil.put(cursor, "mostRecentError", mostRecentErrorStatistics.getData());
            }
        }
        cursor.destroy();
        return data;
    }

}
