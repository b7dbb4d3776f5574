// Stand-in for the webMethods Integration Server API: the service table of a package (its services.cnf files).
package com.wm.app.b2b.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * A package's service table, merged from every classpath resource packages/<pkg>/services.cnf.
 * Plain text lines ('#' starts a comment):
 * <pre>
 * requires = PkgA, PkgB
 * startup = folder:service
 * shutdown = folder:service
 * nodetype NodeType = factory.class.Name
 * folder:service = java.class.Name.staticMethod
 * code = static
 * </pre>
 * The package's own code is the classpath roots that hold its services.cnf: its
 * ServerClassLoader defines those classes itself. "code = static" makes its classes the
 * server's instead (as a package's code/jars/static jars are), left to the server's loader.
 */
class ServiceTable
{
	final List<String> requires = new ArrayList<String>();
	final List<String> startup = new ArrayList<String>();
	final List<String> shutdown = new ArrayList<String>();
	final LinkedHashMap<String, String> nodeTypes = new LinkedHashMap<String, String>();
	final LinkedHashMap<String, String> services = new LinkedHashMap<String, String>();
	final List<URL> roots = new ArrayList<URL>();
	boolean staticCode;

	static ServiceTable read(String pkg, ClassLoader loader) throws IOException
	{
		ServiceTable t = new ServiceTable();
		Enumeration<URL> e = loader.getResources("packages/" + pkg + "/services.cnf");
		while (e.hasMoreElements()) {
			URL u = e.nextElement();
			try (InputStream in = u.openStream()) {
				t.parse(u.toString(), in);
			}
			String root = u.toString();
			root = root.substring(0, root.length() - ("packages/" + pkg + "/services.cnf").length());
			if (root.startsWith("jar:") && root.endsWith("!/")) root = root.substring(4, root.length() - 2);
			t.roots.add(new URL(root));
		}
		if (t.staticCode) t.roots.clear();
		return t;
	}

	private void parse(String source, InputStream in) throws IOException
	{
		BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		String line;
		int n = 0;
		while ((line = r.readLine()) != null) {
			n++;
			int hash = line.indexOf('#');
			if (hash >= 0) line = line.substring(0, hash);
			line = line.trim();
			if (line.length() == 0) continue;
			int eq = line.indexOf('=');
			if (eq < 0) {
				System.err.println(source + ":" + n + ": not a table line: " + line);
				continue;
			}
			String key = line.substring(0, eq).trim();
			String value = line.substring(eq + 1).trim();
			if (key.equals("requires")) {
				for (String s : value.split(",")) {
					if (s.trim().length() > 0 && !requires.contains(s.trim())) requires.add(s.trim());
				}
			} else if (key.equals("startup")) {
				if (!startup.contains(value)) startup.add(value);
			} else if (key.equals("shutdown")) {
				if (!shutdown.contains(value)) shutdown.add(value);
			} else if (key.equals("code") && value.equals("static")) {
				staticCode = true;
			} else if (key.startsWith("nodetype ") || key.startsWith("nodetype\t")) {
				nodeTypes.put(key.substring(9).trim(), value);
			} else if (key.indexOf(':') > 0) {
				services.put(key, value);
			} else {
				System.err.println(source + ":" + n + ": not a table line: " + line);
			}
		}
	}
}
