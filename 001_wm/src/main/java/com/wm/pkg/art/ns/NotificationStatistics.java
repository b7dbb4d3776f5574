/*
 * Holds one notification's timestamps, documents and error; getData reports only the fields that
 * are set, so an unfinished notification shows a start date without a notificationTime.
 */
package com.wm.pkg.art.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

import java.util.Date;

class NotificationStatistics {
	long startTime = 0;
	long endTime = 0;
	IData document = null;
	IData responseDocument = null;
	Throwable error = null;
	
	public IData getData() {
		IData data = IDataFactory.create();
		IDataCursor cursor = data.getCursor();
		// A zero time means unset; the duration is endTime minus startTime and needs both.
		if (startTime != 0) {
			IDataUtil.put(cursor, "notificationStartDate", new Date(startTime));
			if (endTime != 0) {
				IDataUtil.put(cursor, "notificationTime", new Long(endTime - startTime));
			}
		}
		if (document != null)
			IDataUtil.put(cursor, "document", document);
		if (responseDocument != null)
			IDataUtil.put(cursor, "responseDocument", responseDocument);
		if (error != null)
			IDataUtil.put(cursor, "error", error);
		cursor.destroy();
		return data;
	}
}
