/*
 * Keeps running counts and timings of the notifications handled by one node. beginNotification
 * stamps a new NotificationStatistics record, endNotification closes it and updates the counters,
 * and getData reports them as an IData. endNotification and getData are synchronized on the
 * instance so counters and most-recent records are updated and read together, while
 * beginNotification touches no shared state. Passing the same record to endNotification twice
 * counts it twice.
 */
package com.wm.pkg.art.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

import java.util.Date;

class NotificationNodeStatistics {
	Date creationDate = new Date();
	long notificationCount = 0;
	long completionCount;
	long failureCount;
	long consecutiveCompletions;
	long consecutiveFailures;
	long totalNotificationTime = 0; // milliseconds
	
	NotificationStatistics mostRecentNotificationStatistics = null;
	NotificationStatistics mostRecentErrorStatistics = null;
	
	
	public NotificationNodeStatistics() {
		super();
	}
	
	
	public NotificationStatistics beginNotification(IData document) {
		NotificationStatistics notificationStats = new NotificationStatistics();
		notificationStats.document = document;
		notificationStats.startTime = System.currentTimeMillis();
		return notificationStats;
	}


	/**
	 * A null error counts as a completion and resets consecutiveFailures; otherwise it is a
	 * failure that resets consecutiveCompletions and becomes the most recent error. For example
	 * ok, ok, fail gives completions 2, failures 1, consecutiveCompletions 0 and
	 * consecutiveFailures 1.
	 */
	public synchronized void endNotification(NotificationStatistics notificationStats, IData responseDocument, Throwable error) {
		notificationStats.endTime = System.currentTimeMillis();
		notificationCount++;
		notificationStats.responseDocument = responseDocument;
		long notificationTime = notificationStats.endTime - notificationStats.startTime;
		totalNotificationTime += notificationTime;
		
		mostRecentNotificationStatistics = notificationStats;
		if (error == null) {
			completionCount++;
			consecutiveFailures = 0;
			consecutiveCompletions++;
		}
		else {
			notificationStats.error = error;
			failureCount++;
			consecutiveCompletions = 0;
			consecutiveFailures++;
			mostRecentErrorStatistics = notificationStats;
		}
	}
	
	public synchronized IData getData() {
		IData data = IDataFactory.create();
		IDataCursor cursor = data.getCursor();
		IDataUtil.put(cursor, "serviceCreationDate", creationDate);
		IDataUtil.put(cursor, "notificationCount", new Long(notificationCount));
		IDataUtil.put(cursor, "completionCount", new Long(completionCount));
		// The time fields appear only after at least one notification, which avoids dividing by
		// zero and ensures mostRecentNotificationStatistics is set; 300 ms over 3 notifications
		// gives an average of 100.0.
		if (notificationCount > 0) {
			IDataUtil.put(cursor, "totalNotificationTime", new Long(totalNotificationTime));
			IDataUtil.put(cursor, "averageNotificationTime", new Double( (double) totalNotificationTime / (double) notificationCount));
			IDataUtil.put(cursor, "mostRecentNotification", mostRecentNotificationStatistics.getData());
		}
		IDataUtil.put(cursor, "failureCount", new Long(failureCount));
		if (failureCount > 0)
			IDataUtil.put(cursor, "mostRecentError", mostRecentErrorStatistics.getData());
		// Zero streaks are left out; after any notification exactly one of the two streaks is
		// positive.
		if (consecutiveFailures > 0)
			IDataUtil.put(cursor, "consecutiveFailures", new Long(consecutiveFailures));
		if (consecutiveCompletions > 0)
			IDataUtil.put(cursor, "consecutiveCompletions", new Long(consecutiveCompletions));
		cursor.destroy();
		return data;
	}

}
