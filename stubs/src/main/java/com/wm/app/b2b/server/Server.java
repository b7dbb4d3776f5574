// Stand-in for the webMethods Integration Server API: the server, its lifecycle and its start.
package com.wm.app.b2b.server;

import com.wm.app.b2b.server.cache.CacheManagerUtil;
import com.wm.app.b2b.server.dispatcher.DispatchFacade;
import com.wm.data.IData;
import com.wm.lang.ns.NSName;
import com.wm.util.ServerHome;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * The server: its lifecycle flags, its folders, and its start (main).
 *
 * The start takes the server home (args[0], default "run" under the working directory), loads
 * the packages named by the classpath resources META-INF/is-packages (one name a line), each
 * with the service table merged from the resources packages/<name>/services.cnf, in the order
 * their "requires" lines give; then it marks the server running and runs the service calls
 * typed on standard input, one a line:
 * <pre>
 * folder:service key=value doc/key=value list[0]=value docs[1]/key=value ...
 * </pre>
 * ('/' makes nested IData, [i] a String[] for a plain value or an IData[] on a path; a value
 * may be quoted "like this"). Calls joined by " ; " on one line run one after the other on one
 * pipeline, as the invoke steps of one top-level service (a flow service) would. It prints the output pipeline, one "key = value" line an entry,
 * documents as "key" followed by their entries indented by two spaces, list entries as
 * "key[i]", or "error: class: message". "quit" (or the end of the input) runs the shutdown
 * services of the packages in reverse load order, unloads them and stops.
 */
public class Server
{
	private static final Object lock = new Object();
	private static volatile boolean running;
	private static volatile boolean shuttingDown;
	private static Resources resources;

	public static boolean isRunning()
	{
		return running;
	}

	public static boolean isShuttingDown()
	{
		return shuttingDown;
	}

	/** Waits until the server has started (or is shutting down). */
	public static void waitForStartup()
	{
		synchronized (lock) {
			while (!running && !shuttingDown) {
				try {
					lock.wait();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return;
				}
			}
		}
	}

	public static synchronized Resources getResources()
	{
		if (resources == null) resources = new Resources(ServerHome.get());
		return resources;
	}

	public static void logError(Throwable t)
	{
		System.err.println("[error] " + t);
		t.printStackTrace(System.err);
	}

	static ClassLoader classLoader()
	{
		ClassLoader l = Thread.currentThread().getContextClassLoader();
		return l != null ? l : Server.class.getClassLoader();
	}

	public static void main(String[] args)
	{
		try {
			start(new File(args.length > 0 ? args[0] : "run"));
			System.err.println("ready: type  folder:service key=value ...  or  quit");
			console(System.in, System.out);
			stop();
		} catch (Throwable t) {
			logError(t);
			System.exit(1);
		}
		System.exit(0);
	}

	/**
	 * Starts the server in this home folder: loads the packages found on the classpath, creates
	 * the cache managers configured in its config (CacheManagerUtil) and marks the server running.
	 */
	public static void start(File home) throws IOException
	{
		ServerHome.set(home);
		synchronized (Server.class) {
			resources = new Resources(ServerHome.get());
		}
		getResources().getPackagesDir().mkdirs();
		new File(ServerHome.get(), "config").mkdirs();
		System.err.println("server home: " + ServerHome.get());
		HostServices.register();

		ClassLoader loader = classLoader();
		LinkedHashMap<String, ServiceTable> tables = new LinkedHashMap<String, ServiceTable>();
		for (String name : packageNames(loader)) {
			tables.put(name, ServiceTable.read(name, loader));
		}
		List<String> order = new ArrayList<String>();
		Set<String> failed = new HashSet<String>();
		for (String name : tables.keySet()) {
			order(name, tables, order, failed, new HashSet<String>());
		}
		for (String name : order) {
			PackageManager.load(new Package(name, getResources().getPackageDir(name), tables.get(name)));
			System.err.println("package " + name + " loaded");
		}
		CacheManagerUtil.startCacheManagers();
		synchronized (lock) {
			shuttingDown = false;
			running = true;
			lock.notifyAll();
		}
	}

	/**
	 * Stops the server: the shutdown services of each package run and the package is unloaded,
	 * the last loaded first.
	 */
	public static void stop()
	{
		synchronized (lock) {
			shuttingDown = true;
			lock.notifyAll();
		}
		List<Package> pkgs = PackageManager.getPackages();
		for (int i = pkgs.size() - 1; i >= 0; i--) {
			Package pkg = pkgs.get(i);
			for (String s : pkg.getServiceTable().shutdown) {
				try {
					Service.doInvoke(NSName.create(s), com.wm.data.IDataFactory.create());
				} catch (Throwable t) {
					System.err.println("shutdown service " + s + " failed: " + PackageManager.describe(t));
				}
			}
			PackageManager.unload(pkg);
			System.err.println("package " + pkg.getName() + " unloaded");
		}
		synchronized (lock) {
			running = false;
			lock.notifyAll();
		}
	}

	private static List<String> packageNames(ClassLoader loader) throws IOException
	{
		List<String> names = new ArrayList<String>();
		Enumeration<URL> e = loader.getResources("META-INF/is-packages");
		while (e.hasMoreElements()) {
			URL u = e.nextElement();
			try (InputStream in = u.openStream()) {
				BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
				String line;
				while ((line = r.readLine()) != null) {
					int hash = line.indexOf('#');
					if (hash >= 0) line = line.substring(0, hash);
					line = line.trim();
					if (line.length() > 0 && !names.contains(line)) names.add(line);
				}
			}
		}
		return names;
	}

	private static boolean order(String name, LinkedHashMap<String, ServiceTable> tables, List<String> order, Set<String> failed, Set<String> visiting)
	{
		if (order.contains(name)) return true;
		if (failed.contains(name)) return false;
		ServiceTable t = tables.get(name);
		if (t == null) return false;
		if (!visiting.add(name)) {
			System.err.println("package " + name + " not loaded: its requires lines make a loop");
			failed.add(name);
			return false;
		}
		for (String r : t.requires) {
			if (!tables.containsKey(r)) {
				System.err.println("package " + name + " not loaded: it requires package " + r + ", which is not there");
				failed.add(name);
				return false;
			}
			if (!order(r, tables, order, failed, visiting)) {
				System.err.println("package " + name + " not loaded: it requires package " + r + ", which is not loaded");
				failed.add(name);
				return false;
			}
		}
		visiting.remove(name);
		order.add(name);
		return true;
	}

	// ---- the console

	/**
	 * Runs the service calls read from in, one a line, in one session, printing each output
	 * pipeline (or error) to out, until "quit" or the end of the input.
	 */
	public static void console(InputStream in, PrintStream out) throws IOException
	{
		BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		Session session = new Session();
		String line;
		while ((line = r.readLine()) != null) {
			line = line.trim();
			if (line.length() == 0 || line.startsWith("#")) continue;
			if (line.equals("quit")) break;
			try {
				List<String> tokens = Console.tokens(line);
				IData result;
				if (tokens.contains(";")) {
					result = Service.invoke(new Console.Steps(tokens), session, com.wm.data.IDataFactory.create());
				} else {
					IData pipeline = Console.pipeline(tokens.subList(1, tokens.size()));
					result = Service.doInvoke(Console.serviceName(tokens.get(0)), session, pipeline);
				}
				out.print(DispatchFacade.toLines(result, ""));
			} catch (Throwable t) {
				String m = t.getMessage();
				out.println("error: " + t.getClass().getName() + (m == null ? "" : ": " + m));
				if (Boolean.getBoolean("wm.journal.debug")) t.printStackTrace(System.err);
			}
			out.flush();
		}
	}
}
