package com.example.folder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.BeforeAll;

import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.Session;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.lang.ns.NSName;

/**
 * Starts the host stand-in once in the test JVM (each test class runs in a JVM of its own)
 * on a new server home, with WmART and the example adapter loaded as the start loads them,
 * and calls services the way the start's console does.
 */
public abstract class ArtTestSupport {

	protected static File home;
	protected static final Session session = new Session();

	@BeforeAll
	static void startServer() throws IOException {
		// Static and shared by every subclass, so a class that already set home, or a second class
		// in the same JVM, reuses the running server instead of starting another.
		if (home == null) {
			// The target directory is created first because createTempDirectory needs an existing
			// parent; each run gets a new, empty server home.
			home = Files.createTempDirectory(Files.createDirectories(Paths.get("target")), "art-home").toFile();
			Server.start(home);
		}
	}

	/** Types the lines into the start's console and returns what it printed. */
	protected static String console(String... lines) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The trailing newline ends the last line as well, so the console reads every line given.
		String in = String.join("\n", lines) + "\n";
		Server.console(new ByteArrayInputStream(in.getBytes(StandardCharsets.UTF_8)),
				new PrintStream(out, true, "UTF-8"));
		return out.toString("UTF-8");
	}

	/** Calls a service through Service.doInvoke with the pipeline given as key, value, key, value... */
	protected static IData invoke(String service, Object... keysAndValues) throws Exception {
		return Service.doInvoke(NSName.create(service), session, doc(keysAndValues));
	}

	/** A document with the given keys and values. */
	protected static IData doc(Object... keysAndValues) {
		IData d = IDataFactory.create();
		IDataCursor c = d.getCursor();
		// Arguments go in pairs: an odd count fails at i + 1, and a key that is not a String fails
		// the cast.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			c.insertAfter((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		c.destroy();
		return d;
	}

	protected static Object value(IData d, String key) {
		return ValuesEmulator.get(d, key);
	}

	/** The value of key in d as a String, or null. */
	protected static String get(IData d, String key) {
		Object v = value(d, key);
		return v == null ? null : v.toString();
	}

	/** An enabled example connection on a new folder holding the given (empty) files; returns the folder. */
	protected static File connection(String alias, String... files) throws Exception {
		File folder = newFolder();
		// Any file that already exists is left as it is; the boolean result is ignored.
		for (String f : files) new File(folder, f).createNewFile();
		invoke("pub.art.connection:createConnectionNode", "connectionAlias", alias, "packageName", "WmFolderAdapter",
				"adapterTypeName", "FolderAdapter", "connectionFactoryType", "com.example.folder.FolderConnectionFactory",
				"connectionSettings", doc("folder", folder.getPath()));
		invoke("pub.art.connection:enableConnection", "connectionAlias", alias);
		return folder;
	}

	/** A new folder for an example connection. */
	protected static File newFolder() throws IOException {
		// The folders are made inside the server home, so each run's connections use folders of
		// their own.
		return Files.createTempDirectory(home.toPath(), "folder").toFile();
	}
}
