/*
 * Runs the listener in cluster mode across two starts on one server home. A child JVM creates and
 * enables a connection, a listener and its notification through console commands, then quits. The
 * test JVM then starts the same home, so the listener is loaded again from disk as a cluster-aware
 * listener. The test follows the listener's state and primary node in the ListenerStateStore
 * through enable, suspend, resume and disable, and checks that a dropped file is published each
 * time the listener runs. It also checks that an entry locked by one thread cannot be locked by
 * another thread. Helpers from ListenerJobsTest and ArtTestSupport are reused, so both must point
 * at this test's home and captured output.
 */
package com.example.folder;

import static com.example.folder.ListenerJobsTest.await;
import static com.example.folder.ListenerJobsTest.drop;
import static com.example.folder.ListenerJobsTest.listed;
import static com.example.folder.ListenerJobsTest.printed;
import static com.example.folder.ListenerJobsTest.state;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.wm.app.b2b.server.Server;
import com.wm.pkg.art.cluster.ListenerStateAccess;
import com.wm.pkg.art.datastore.DataStoreFactory;
import com.wm.pkg.art.error.DetailedException;
import com.wm.pkg.art.isproxy.ClusterManager;

/**
 * The clustered listener with watt.art.cluster.enabled=true: a start of its own (another JVM) creates and enables a
 * listener and quits; the new start here loads it as a cluster-aware listener, whose state and
 * primary node live in the ListenerStateStore cache of the one-node cluster.
 */
class ClusterListenerJobsTest {

	/**
	 * The listener's inbox parent folder, shared between the child JVM's connection settings and
	 * the files dropped here.
	 */
	private static File folder;
	/**
	 * Everything the child JVM printed, checked later for error lines.
	 */
	private static String firstRun;

	/** The first start runs in another JVM, the new one here (the services are called as ArtTestSupport calls them). */
	@BeforeAll
	static void startServer() throws IOException {
		// Set before Server.start below, so the start in this JVM loads the listener as
		// cluster-aware, the same as the child started with the matching -D flag.
		System.setProperty("watt.art.cluster.enabled", "true");
		File home = Files.createTempDirectory(Files.createDirectories(Paths.get("target")), "art-home").toFile();
		folder = new File(home, "folder");
		folder.mkdirs();
		// Starts Server's main in a new JVM with this classpath and the new home, merging its
		// stderr into stdout so a single stream holds all of its output.
		Process first = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"-Dwatt.art.cluster.enabled=true", "-cp", System.getProperty("java.class.path"), Server.class.getName(), home.getPath())
				.redirectErrorStream(true).start();
		try (OutputStream in = first.getOutputStream()) {
			// The console commands are one per line; closing the stream ends input, and the empty
			// last element gives "quit" its closing newline.
			in.write(String.join("\n",
					"pub.art.connection:createConnectionNode connectionAlias=cl:conn packageName=WmFolderAdapter adapterTypeName=FolderAdapter"
							+ " connectionFactoryType=" + FolderConnectionFactory.class.getName() + " connectionSettings/folder=" + folder.getAbsolutePath(),
					"pub.art.connection:enableConnection connectionAlias=cl:conn",
					"wm.art.ns:createListener listenerNodeName=cl:listener packageName=WmFolderAdapter listenerTypeName=" + ListenerJobsTest.LISTENER
							+ " adapterTypeName=FolderAdapter connDataNodeName=cl:conn listenerProperties/inbox=inbox",
					"wm.art.ns:createListenerNotification nodeName=cl:notif packageName=WmFolderAdapter notificationClassName="
							+ FolderListenerNotification.class.getName() + " adapterTypeName=FolderAdapter listenerNodeName=cl:listener"
							+ " asyncCommunication=true publishableDocumentName=notifDoc",
					"wm.art.admin:setNotificationStatus notificationNodeName=cl:notif action=enableNotification",
					"wm.art.admin:setListenerStatus listenerNodeName=cl:listener action=enableListener click=true",
					"quit", "").getBytes(StandardCharsets.UTF_8));
		}
		// All output is read before waiting for exit, so the child never blocks on a full output
		// pipe.
		firstRun = new String(first.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		first.onExit().join();
		// Output is captured before this start, so printed() sees what the listener publishes.
		ListenerJobsTest.captureStandardOutput();
		// Points ArtTestSupport's helpers at this home, since this class does not extend it and
		// its own start is skipped.
		ArtTestSupport.home = home;
		Server.start(home);
	}

	/** Changes the listener's state on every node of the cluster (the admin page's "click"). */
	private static void clusterStatus(String listener, String action) throws Exception {
		// With click set, the status change applies on every cluster node, not only this one.
		ArtTestSupport.invoke("wm.art.admin:setListenerStatus", "listenerNodeName", listener, "action", action, "click", "true");
	}

	private static String stored(String key) throws Exception {
		// Reads a raw entry of the listener state store; the listener's state lives under its node
		// name and the primary node under the name plus "primaryNode".
		return ListenerStateAccess.getListenerDataStore().get(key);
	}

	@Test
	void clusteredListenerKeepsItsStateAndPrimaryNodeInTheListenerStateStore() throws Exception {
		// The setup commands in the child JVM must all have succeeded.
		assertFalse(firstRun.contains("error:"), firstRun);
		await("the listener runs again after a new start", () -> "enabled".equals(state("cl:listener")));
		// In the store, the primary node is this host's name; in the listener listing it is the
		// cluster manager's node name.
		assertEquals(InetAddress.getLocalHost().getHostName(), stored("cl:listenerprimaryNode"), "this server is the primary node");
		assertEquals(ClusterManager.getNodeName(), ListenerJobsTest.get(listed("cl:listener"), "primaryNodeMachineName"));
		drop(folder, "one.txt", "first");
		await("the dropped file is published", () -> printed().contains("content = first"));

		clusterStatus("cl:listener", "suspendListener");
		assertEquals("suspended", stored("cl:listener"));
		// Suspending clears the primary node entry, so the key reads null.
		assertNull(stored("cl:listenerprimaryNode"), "a suspended listener has no primary node");
		clusterStatus("cl:listener", "resumeListener");
		await("the resumed listener runs", () -> "enabled".equals(stored("cl:listener")) && "enabled".equals(state("cl:listener")));
		drop(folder, "two.txt", "second");
		await("the dropped file is published", () -> printed().contains("content = second"));

		ListenerStateAccess store = ListenerStateAccess.getListenerDataStore();
		store.lockEntry("cl:listenerprimaryNode");
		try {
			Thread other = new Thread(() -> {
				try {
					// Another thread tries to lock the same entry with a wait of 100; refusal
					// throws DetailedException.
					DataStoreFactory.getDataStoreFactory("").getDataStore("ListenerStateStore").lockEntry("cl:listenerprimaryNode", 100);
				} catch (DetailedException expected) {
					// The thread renames itself only when refused; if it got the lock, its name
					// stays the default and the assertion fails.
					Thread.currentThread().setName("refused");
				}
			});
			other.start();
			other.join();
			assertEquals("refused", other.getName(), "a locked entry is refused to another node's thread");
		} finally {
			// The lock is released even on failure, so the disable below can update the store.
			store.unlockEntry("cl:listenerprimaryNode");
		}
		clusterStatus("cl:listener", "disableListener");
		assertEquals("disabled", stored("cl:listener"));
		// The store changes at once, while the running listener only stops later, which is why
		// that state is awaited.
		await("the listener stops", () -> "disabled".equals(state("cl:listener")));
	}
}
