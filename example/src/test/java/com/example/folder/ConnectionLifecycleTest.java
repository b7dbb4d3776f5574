/*
 * Checks what the server's lifecycle jobs do to a connection. Stopping all connection resources
 * disables a running connection but keeps its saved enabled flag. Unloading the adapter's package
 * disables that package's connections. A restart reloads saved connections and starts only the
 * enabled ones. Each test makes its connection through enabledConnection and reads its state
 * through ConnectionJobsTest.state.
 */
package com.example.folder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.wm.app.b2b.server.Server;
import com.wm.pkg.art.ns.ConnectionDataNodeManager;

/** The connection jobs the server's start, stop and package unload drive. */
class ConnectionLifecycleTest extends ArtTestSupport {

	/**
	 * Returns the alias it was given, so a test can create the connection and keep its name in one
	 * line.
	 */
	static String enabledConnection(String alias) throws Exception {
		connection(alias);
		return alias;
	}

	@Test
	void stopsAllConnectionsButKeepsThemEnabledForTheNextStart() throws Exception {
		String alias = enabledConnection("life:j2");
		invoke("wm.art.ns:stopAllConnectionResources");
		assertEquals("disabled", ConnectionJobsTest.state(alias));
		// The running connection is stopped, but its stored node stays enabled; the restart test
		// depends on that flag.
		assertTrue(ConnectionDataNodeManager.getConnectionDataNode(alias).isEnabled(), "enabled again at the next start");
	}

	@Test
	void stopsThePackagesConnectionsOnUnload() throws Exception {
		String alias = enabledConnection("life:j5");
		invoke("wm.art.adapter.deployment:unregisterAdapterResources", "packageName", "WmFolderAdapter");
		assertEquals("disabled", ConnectionJobsTest.state(alias));
	}

	@Test
	void loadsSavedConnectionsAndStartsTheEnabledOnesAtStart() throws Exception {
		String on = enabledConnection("life:j9on");
		String off = "life:j9off";
		// Created but never enabled, so the restart must leave it disabled.
		ConnectionJobsTest.create(off, newFolder().getPath(), "5");
		// Restarting from the same home makes the server load both connections again from their
		// saved nodes.
		Server.stop();
		Server.start(home);
		assertEquals("enabled", ConnectionJobsTest.state(on));
		assertEquals("disabled", ConnectionJobsTest.state(off));
	}
}
