package com.wm.pkg.art.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

import java.util.Date;

/**
 * This object is used to collect statistics on process invocations
 */
class InvocationStatistics {

	// Start time for invocation
	long startTime = 0;
	// End time for invocation
	long endTime = 0;
	// pipeline used during invocation
	IData pipeline = null;
	// Any exception that occurred during processing
	Throwable error = null;

	public IData getData() {
		IData data = IDataFactory.create();
		IDataCursor cursor = data.getCursor();

		if(startTime != 0) {
			IDataUtil.put( cursor, "invocationStartDate", new Date(startTime) );

			if(endTime != 0)
				IDataUtil.put( cursor, "invocationTime", new Long(endTime - startTime) );
		}

		if(pipeline != null)
			IDataUtil.put( cursor, "pipeline", pipeline );

		if(error != null)
			IDataUtil.put( cursor, "error", error );

		cursor.destroy();
		return data;
	}
} // InvocationStatistics
