// Stand-in for the webMethods Integration Server API: where the stand-in keeps the server home folder.
package com.wm.util;

import java.io.File;

/**
 * The server home folder: set by the start (Server.main); until then the system property
 * "wm.server.home", or "run" under the working directory.
 */
public class ServerHome
{
	private static File home;

	public static synchronized File get()
	{
		if (home == null) {
			String p = System.getProperty("wm.server.home");
			home = new File(p != null ? p : "run").getAbsoluteFile();
		}
		return home;
	}

	public static synchronized void set(File dir)
	{
		home = dir.getAbsoluteFile();
	}
}
