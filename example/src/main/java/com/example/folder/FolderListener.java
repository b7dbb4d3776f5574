package com.example.folder;

import com.wm.adk.metadata.WmDescriptor;
import com.wm.adk.notification.NotificationResults;
import com.wm.adk.notification.WmConnectedListener;
import com.wm.adk.error.AdapterException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;

import javax.resource.ResourceException;

/**
 * The listener of the folder adapter: waits for files dropped into the sub-folder
 * <code>inbox</code> of its connection's folder and hands each, as {fileName, content}, to
 * its notifications; then deletes the file. A reply that a request/reply notification hands
 * back is written to <code>&lt;fileName&gt;.reply</code> in the connection's folder.
 */
public class FolderListener extends WmConnectedListener
{
	/** The results of a request/reply notification: the reply document. */
	public static class Reply extends NotificationResults
	{
		final IData _reply;

		public Reply(String notificationName, IData reply)
		{
			super(notificationName, false, null);
			_reply = reply;
		}
	}

	private String _inbox = "inbox";
	private File _current = null;

	public String getInbox()
	{
		return _inbox;
	}

	public void setInbox(String inbox)
	{
		_inbox = inbox;
	}

	private File folder()
	{
		return ((FolderConnection) retrieveConnection()).getFolder();
	}

	public void listenerStartup()
	{
		new File(folder(), _inbox).mkdirs();
	}

	public Object waitForData() throws ResourceException
	{
		File[] files = new File(folder(), _inbox).listFiles(File::isFile);
		if (files == null || files.length == 0) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			return null;
		}
		Arrays.sort(files);
		_current = files[0];
		try {
			String content = new String(Files.readAllBytes(_current.toPath()), StandardCharsets.UTF_8);
			return IDataFactory.create(new Object[][] { { "fileName", _current.getName() }, { "content", content } });
		} catch (IOException e) {
			throw new AdapterException(FolderAdapter.bundle(), "500", "FolderAdapter.NOREAD",
				new String[] { _current.getPath(), e.getMessage() }, null, e);
		}
	}

	/** The file is handled: a reply is written out, then the file is deleted. */
	public void processNotificationResults(NotificationResults results) throws ResourceException
	{
		File handled = _current;
		_current = null;
		if (handled == null) {
			return;
		}
		try {
			if (results instanceof Reply) {
				StringBuilder text = new StringBuilder();
				IDataCursor c = ((Reply) results)._reply.getCursor();
				while (c.next()) {
					Object v = c.getValue();
					text.append(c.getKey()).append(" = ")
						.append(v instanceof Object[] ? Arrays.toString((Object[]) v) : String.valueOf(v)).append('\n');
				}
				c.destroy();
				Files.write(new File(folder(), handled.getName() + ".reply").toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
			}
		} catch (IOException e) {
			throw new AdapterException(FolderAdapter.bundle(), "500", "FolderAdapter.NOCREATE",
				new String[] { handled.getName() + ".reply", e.getMessage() }, null, e);
		} finally {
			handled.delete();
		}
	}

	public void listenerShutdown()
	{
	}

	public void fillWmDescriptor(WmDescriptor desc, Locale locale) throws ResourceException
	{
		FolderAdapter.describe(desc, getClass(), locale);
		desc.setRequired("inbox");
	}
}
