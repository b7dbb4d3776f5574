// Stand-in for the webMethods Integration Server API: the store of outbound passwords.
package com.wm.app.b2b.server;

import com.wm.util.ServerHome;
import com.wm.util.security.WmSecureString;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Properties;

/**
 * Keeps passwords by handle, in memory and in <server home>/config/passman.cnf so they last
 * from one run to the next. The file holds the passwords Base64-encoded, not encrypted:
 * this stand-in is no secret store.
 */
public class OutboundPasswordManager
{
	private static Properties store;

	public static synchronized void storePassword(String handle, WmSecureString password) throws Exception
	{
		if (handle == null) throw new IllegalArgumentException("no password handle");
		Properties p = load();
		String s = password == null ? "" : password.toString();
		p.setProperty(handle, Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8)));
		save(p);
	}

	/** The password kept under the handle, or null. */
	public static synchronized WmSecureString retrievePassword(String handle) throws Exception
	{
		if (handle == null) return null;
		String s = load().getProperty(handle);
		if (s == null) return null;
		return new WmSecureString(new String(Base64.getDecoder().decode(s), StandardCharsets.UTF_8));
	}

	/** Removes the password kept under the handle; false when there was none. */
	public static synchronized boolean removePassword(String handle) throws Exception
	{
		if (handle == null) return false;
		Properties p = load();
		if (p.remove(handle) == null) return false;
		save(p);
		return true;
	}

	private static File file()
	{
		return new File(new File(ServerHome.get(), "config"), "passman.cnf");
	}

	private static Properties load() throws IOException
	{
		if (store == null) {
			Properties p = new Properties();
			File f = file();
			if (f.isFile()) {
				try (InputStream in = new FileInputStream(f)) {
					p.load(in);
				}
			}
			store = p;
		}
		return store;
	}

	private static void save(Properties p) throws IOException
	{
		File f = file();
		f.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(f)) {
			p.store(out, "outbound passwords (Base64)");
		}
	}
}
