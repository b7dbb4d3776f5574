// Stand-in for the webMethods Integration Server API: the server settings (watt.* properties).
package com.wm.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Server settings: a key is looked up in the settings set at run time, then in the System
 * properties, then in <server home>/config/server.cnf (key=value lines) when that file exists.
 */
public class Config
{
	private static final Properties set = new Properties();
	private static Properties file;
	private static File fileRead;

	public static String getProperty(String key)
	{
		String v = set.getProperty(key);
		if (v == null) v = System.getProperty(key);
		if (v == null) v = fileProperties().getProperty(key);
		return v;
	}

	/** Note the order: the default comes first. */
	public static String getProperty(String dflt, String key)
	{
		String v = getProperty(key);
		return v == null ? dflt : v;
	}

	/** Keeps the setting in memory for the rest of the run. */
	public static void setProperty(String key, String value)
	{
		if (value == null) set.remove(key);
		else set.setProperty(key, value);
	}

	/** The server home folder (the folder that holds packages/ and config/). */
	public static String getUserDir()
	{
		return ServerHome.get().getPath();
	}

	public static String getFileSeparator()
	{
		return File.separator;
	}

	private static synchronized Properties fileProperties()
	{
		File f = new File(new File(ServerHome.get(), "config"), "server.cnf");
		if (file == null || !f.equals(fileRead)) {
			Properties p = new Properties();
			if (f.isFile()) {
				try (InputStream in = new FileInputStream(f)) {
					p.load(in);
				} catch (IOException e) {
					System.err.println("cannot read " + f + ": " + e.getMessage());
				}
			}
			file = p;
			fileRead = f;
		}
		return file;
	}
}
