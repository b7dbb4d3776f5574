package com.example.folder;

import com.wm.adk.cci.record.WmRecord;
import com.wm.adk.metadata.WmDescriptor;
import com.wm.adk.notification.WmPollingNotification;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import javax.resource.ResourceException;

/**
 * The polling notification of the folder adapter: each poll publishes one document
 * {fileName, size} for every file that appeared in the connection's folder since the poll
 * before (the first poll only notes the files that are there).
 */
public class FolderPollingNotification extends WmPollingNotification
{
	private Set<String> _known = null;

	public void runNotification() throws ResourceException
	{
		FolderConnection connection = (FolderConnection) retrieveConnection();
		File[] files = connection.getFolder().listFiles(File::isFile);
		if (files == null) {
			return;
		}
		Arrays.sort(files);
		Set<String> names = new HashSet<String>();
		for (File f : files) {
			names.add(f.getName());
			if (_known != null && !_known.contains(f.getName())) {
				WmRecord doc = WmRecord.create();
				doc.put("fileName", f.getName());
				doc.put("size", String.valueOf(f.length()));
				doNotify(doc);
			}
		}
		_known = names;
	}

	public void fillWmDescriptor(WmDescriptor desc, Locale locale)
	{
		FolderAdapter.describe(desc, getClass(), locale);
	}
}
