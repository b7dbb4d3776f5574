package com.example.folder;

import com.wm.adk.cci.record.WmRecord;
import com.wm.adk.metadata.WmDescriptor;
import com.wm.adk.notification.AsyncNotificationResults;
import com.wm.adk.notification.NotificationEvent;
import com.wm.adk.notification.NotificationResults;
import com.wm.adk.notification.WmAsynchronousNotification;
import com.wm.adk.notification.WmListenerNotification;
import com.wm.data.IData;
import com.wm.data.IDataUtil;

import java.util.Locale;

import javax.resource.ResourceException;

/**
 * The publishing listener notification of the folder adapter: publishes a document
 * {fileName, content} for each file its FolderListener received. The runtime makes a listener
 * notification asynchronous only from a WmAsynchronousNotification and request/reply only from
 * a WmSynchronousNotification, so the request/reply kind is the separate
 * FolderSyncListenerNotification.
 */
public class FolderListenerNotification extends WmAsynchronousNotification implements WmListenerNotification
{
	/** @return true for the data of a FolderListener: a document with a fileName */
	static boolean isFileEvent(Object data)
	{
		return data instanceof IData && IDataUtil.getString(((IData) data).getCursor(), "fileName") != null;
	}

	public boolean supports(Object data)
	{
		return isFileEvent(data);
	}

	public NotificationResults execute(NotificationEvent evt) throws ResourceException
	{
		return runNotification(evt);
	}

	public NotificationResults runNotification(NotificationEvent evt) throws ResourceException
	{
		WmRecord doc = WmRecord.create();
		doc.setIData(IDataUtil.clone((IData) evt.getData()));
		doNotify(doc);
		return new AsyncNotificationResults(nodeName(), false, null);
	}

	public void fillWmDescriptor(WmDescriptor desc, Locale locale)
	{
		FolderAdapter.describe(desc, getClass(), locale);
	}
}
