package com.example.folder;

import com.wm.adk.cci.record.WmRecord;
import com.wm.adk.metadata.WmDescriptor;
import com.wm.adk.notification.NotificationEvent;
import com.wm.adk.notification.NotificationResults;
import com.wm.adk.notification.WmSyncListenerNotification;
import com.wm.data.IData;
import com.wm.data.IDataUtil;

import java.util.Locale;

import javax.resource.ResourceException;

/**
 * The request/reply listener notification of the folder adapter: runs the notification's
 * service on a request document {fileName, content} for each file its FolderListener received,
 * and hands the reply document back to the listener.
 */
public class FolderSyncListenerNotification extends WmSyncListenerNotification
{
	public boolean supports(Object data)
	{
		return FolderListenerNotification.isFileEvent(data);
	}

	public NotificationResults runNotification(NotificationEvent evt) throws ResourceException
	{
		WmRecord request = WmRecord.create();
		request.setIData(IDataUtil.clone((IData) evt.getData()));
		return new FolderListener.Reply(nodeName(), doNotify(request).getIData());
	}

	public void fillWmDescriptor(WmDescriptor desc, Locale locale)
	{
		FolderAdapter.describe(desc, getClass(), locale);
	}
}
