/*
 * Supplies every text the adapter looks up: keys for the adapter itself built on
 * FolderAdapter.NAME, message keys passed to AdapterException, and per-template keys built from
 * fully qualified class names.
 */
package com.example.folder;

import java.util.ListResourceBundle;

/** The texts of the folder adapter: "class.DISPLAYNAME" / "class.DESCRIPTION" per template. */
public class FolderResourceBundle extends ListResourceBundle
{
	/**
	 * Must equal the package name, because describe builds keys from Class.getName(), such as
	 * "com.example.folder.FolderListener.DISPLAYNAME".
	 */
	private static final String P = "com.example.folder.";

	/**
	 * NOREAD and NOCREATE each take two placeholders, matching the two-element argument arrays
	 * FolderListener passes with them.
	 */
	protected Object[][] getContents()
	{
		return new Object[][] {
			{ FolderAdapter.NAME + ".VENDOR", "Example" },
			{ FolderAdapter.NAME + ".DISPLAYNAME", "Folder Adapter" },
			{ FolderAdapter.NAME + ".DESCRIPTION", "An example adapter over a local folder" },
			{ FolderAdapter.NAME + ".HELP.ABOUT", "https://example.com/folder-adapter/about.html" },
			{ "FolderAdapter.NOFOLDER", "The folder {0} does not exist" },
			{ "FolderAdapter.NOREAD", "The file {0} cannot be read: {1}" },
			{ "FolderAdapter.NOCREATE", "The file {0} cannot be created: {1}" },
			{ P + "FolderConnectionFactory.DISPLAYNAME", "Folder connection" },
			{ P + "FolderConnectionFactory.DESCRIPTION", "A connection to a local folder" },
			{ P + "FolderService.DISPLAYNAME", "Folder service" },
			{ P + "FolderService.DESCRIPTION", "Lists the folder's files, or creates an empty file" },
			{ P + "FolderPollingNotification.DISPLAYNAME", "New files" },
			{ P + "FolderPollingNotification.DESCRIPTION", "Publishes a document for each file that appeared in the folder" },
			{ P + "FolderListener.DISPLAYNAME", "Inbox listener" },
			{ P + "FolderListener.DESCRIPTION", "Waits for files dropped into an inbox sub-folder" },
			{ P + "FolderListenerNotification.DISPLAYNAME", "Dropped file (publish)" },
			{ P + "FolderListenerNotification.DESCRIPTION", "Publishes a document with the dropped file's data" },
			{ P + "FolderSyncListenerNotification.DISPLAYNAME", "Dropped file (request/reply)" },
			{ P + "FolderSyncListenerNotification.DESCRIPTION", "Runs a service on the dropped file's data and hands the reply to the listener" },
		};
	}
}
