/*
 * Exercises the adapter's listener services and the listener notifications a running listener
 * dispatches to. Helpers create the nodes with invoke: a connection, a listener on it, and
 * publishing or request-reply notifications on the listener. They set statuses and read a
 * listener's state from the admin list. A running listener polls the "inbox" subfolder of its
 * connection's folder. Tests drop files there and use await until the file is gone or a document
 * has been printed. Published documents are detected in System.out, which is copied into a buffer
 * from the class's start and shared by all its tests. Each test uses its own name prefix for its
 * nodes.
 */
package com.example.folder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.wm.app.b2b.server.BaseService;
import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.Package;
import com.wm.app.b2b.server.PackageManager;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSServiceType;

/** The listener jobs and the listener notification jobs (publishing, request-reply, their order), through the services the start dispatches. */
class ListenerJobsTest extends ArtTestSupport {

	/**
	 * Package that holds every node the tests create. saveListener's test also uses it to find the
	 * node.cnf file on disk.
	 */
	static final String PKG = "WmFolderAdapter";
	/**
	 * Listener type passed at creation and expected back as listenerClassName.
	 */
	static final String LISTENER = FolderListener.class.getName();

	/** What the stand-in printed to standard output (published documents) since the class started. */
	static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

	@BeforeAll
	static void captureStandardOutput() {
		// The original stream is kept so that output still reaches the console while it is being
		// captured.
		PrintStream out = System.out;
		// The second argument, true, turns on autoflush. Writes therefore reach the buffer when a
		// line is printed rather than when the stream is closed.
		System.setOut(new PrintStream(new OutputStream() {
			// Both write methods are overridden, so single bytes and byte arrays are each copied
			// to the console and to the buffer.
			public synchronized void write(int b) {
				out.write(b);
				printed.write(b);
			}

			public synchronized void write(byte[] b, int off, int len) {
				out.write(b, off, len);
				printed.write(b, off, len);
			}
		}, true));
	}

	/**
	 * Decodes the whole buffer as UTF-8 on every call. It holds everything printed since the class
	 * started, including output from earlier tests. That is why tests search for document names
	 * unique to them.
	 */
	static String printed() {
		synchronized (printed) {
			return new String(printed.toByteArray(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * The inbox property "inbox" matches the subfolder that drop writes into.
	 */
	static void listener(String name, String connection) throws Exception {
		invoke("wm.art.ns:createListener", "listenerNodeName", name, "packageName", PKG, "listenerTypeName", LISTENER,
				"adapterTypeName", FolderAdapter.NAME, "connDataNodeName", connection, "listenerProperties", doc("inbox", "inbox"));
	}

	/**
	 * The document name is the part after the first ':' plus "Doc": "create:pub" gives "pubDoc".
	 * An asynchronous notification publishes the data instead of waiting for a reply.
	 */
	static void publishing(String name, String listener) throws Exception {
		invoke("wm.art.ns:createListenerNotification", "nodeName", name, "packageName", PKG,
				"notificationClassName", FolderListenerNotification.class.getName(), "adapterTypeName", FolderAdapter.NAME,
				"listenerNodeName", listener, "asyncCommunication", "true", "publishableDocumentName", name.substring(name.indexOf(':') + 1) + "Doc");
	}

	/**
	 * With "order:sync" the request and reply documents are "syncRequest" and "syncReply". Because
	 * asyncCommunication is false, the notification calls the given service and waits for its
	 * reply.
	 */
	static void requestReply(String name, String listener, String service) throws Exception {
		String doc = name.substring(name.indexOf(':') + 1);
		invoke("wm.art.ns:createListenerNotification", "nodeName", name, "packageName", PKG,
				"notificationClassName", FolderSyncListenerNotification.class.getName(), "adapterTypeName", FolderAdapter.NAME,
				"listenerNodeName", listener, "asyncCommunication", "false", "requestDocumentName", doc + "Request",
				"replyDocumentName", doc + "Reply", "serviceName", service);
	}

	static void notificationStatus(String name, String action) throws Exception {
		invoke("wm.art.admin:setNotificationStatus", "notificationNodeName", name, "action", action);
	}

	static void status(String listener, String action) throws Exception {
		invoke("wm.art.admin:setListenerStatus", "listenerNodeName", listener, "action", action);
	}

	/** The entry of a listener in the admin list of the example's listeners, or null. */
	static IData listed(String listener) throws Exception {
		// The list is read again on every call, so state and await see changes made by the
		// listener's own thread.
		IData[] list = (IData[]) value(invoke("wm.art.admin:retrieveListeners", "adapterTypeName", FolderAdapter.NAME), "listenerDataList");
		// A null list is treated like an empty one. Both end with null, as does a name that is not
		// in the list.
		for (int i = 0; list != null && i < list.length; i++) {
			if (listener.equals(get(list[i], "listenerNodeName"))) return list[i];
		}
		return null;
	}

	static String state(String listener) throws Exception {
		// Reads listenerEnabled from the admin list, which reports words such as "enabled",
		// "disabled" and "suspended". queryListenerProperties instead answers "true" or "false".
		return get(listed(listener), "listenerEnabled");
	}

	/** Drops a file into the listener's inbox (moved in whole, so that it is never read half written). */
	static File drop(File folder, String name, String content) throws Exception {
		// The temporary file sits in the parent folder, outside the inbox, so the listener never
		// sees it under its .tmp name.
		File tmp = new File(folder, name + ".tmp");
		Files.write(tmp.toPath(), content.getBytes(StandardCharsets.UTF_8));
		File target = new File(new File(folder, "inbox"), name);
		// Creates the inbox before the first drop; if it already exists, this does nothing.
		target.getParentFile().mkdirs();
		// ATOMIC_MOVE either moves the file in one step or throws. It never falls back to a copy.
		// Both paths are under the same folder.
		Files.move(tmp.toPath(), target.toPath(), StandardCopyOption.ATOMIC_MOVE);
		return target;
	}

	static void await(String what, Callable<Boolean> condition) throws Exception {
		// Waits at most 10 seconds, checking every 50 ms. The condition is checked before the
		// deadline, so a condition that is already true returns at once, and any exception it
		// throws ends the wait.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting until " + what);
			Thread.sleep(50);
		}
	}

	/** A connection, a listener on it and a publishing notification, both enabled and running; returns the folder. */
	static File running(String folderName) throws Exception {
		File folder = connection(folderName + ":conn");
		listener(folderName + ":listener", folderName + ":conn");
		publishing(folderName + ":notif", folderName + ":listener");
		// The notification is enabled before the listener, so that the first file dropped after
		// the listener starts already has a notification to run.
		notificationStatus(folderName + ":notif", "enableNotification");
		status(folderName + ":listener", "enableListener");
		// The listener's thread starts on its own, so enabling is only complete once the admin
		// list reports "enabled".
		await("the listener runs", () -> "enabled".equals(state(folderName + ":listener")));
		return folder;
	}

	@Test
	void savesListenerFromAdminForm() throws Exception {
		connection("save:conn");
		// The folder name "save" and node name "listener" combine into the node "save:listener".
		// Form fields with the ".CPROP." prefix carry the listener's own properties, here inbox.
		invoke("wm.art.admin:saveListener", "listenerFolderName", "save", "listenerNodeName", "listener", "packageName", PKG,
				"listenerTypeName", LISTENER, "adapterTypeName", FolderAdapter.NAME, "requiresConnection", "yes",
				"connDataNodeName", "save:conn", ".CPROP.inbox", "drop", "retryLimit", "3", "retryBackoffTimeout", "2");
		IData out = invoke("wm.art.ns:queryListenerProperties", "nodeName", "save:listener");
		assertEquals(LISTENER, get(out, "listenerClassName"));
		assertEquals("save:conn", get(out, "connDataNodeName"));
		assertEquals("drop", get((IData) value(out, "listenerProperties"), "inbox"));
		// A saved listener starts out disabled.
		assertEquals("false", get(out, "listenerEnabled"));
		// The node is saved under the package's ns folder, one directory per part of its name.
		assertTrue(new File(home, "packages/" + PKG + "/ns/save/listener/node.cnf").isFile());
	}

	@Test
	void listsListenerTypesTemplatesAndListeners() throws Exception {
		connection("list:conn");
		listener("list:listener", "list:conn");
		IData[] types = (IData[]) value(invoke("wm.art.admin:retrieveListenerTypes", "adapterTypeName", FolderAdapter.NAME), "listenerTypes");
		// Only the first entry is checked. The adapter is expected to list this listener type
		// first.
		assertEquals(LISTENER, get(types[0], "listenerTypeName"));
		IData[] templates = (IData[]) value(invoke("wm.art.ns:queryListenerTemplatesSupported", "adapterTypeName", FolderAdapter.NAME), "listenerTemplateList");
		assertEquals("true", get(templates[0], "requiresConnection"));
		IData entry = listed("list:listener");
		assertEquals(PKG, get(entry, "packageName"));
		assertEquals("disabled", get(entry, "listenerEnabled"));
		// No notification has been created for this listener.
		assertEquals("0", get(entry, "numConfiguredNotifs"));
	}

	@Test
	void readsListenerConfigurationWithItsMetadata() throws Exception {
		connection("read:conn");
		listener("read:listener", "read:conn");
		IData out = invoke("wm.art.admin:queryListenerProperties", "nodeName", "read:listener");
		IData[] data = (IData[]) value(out, "listenerData");
		assertEquals("inbox", get(data[0], "systemName"));
		assertEquals("inbox", get(data[0], "value"));
		assertEquals(PKG, get(out, "packageName"));
		// retryLimit was never given, so "5" is the default the admin query reports.
		assertEquals("5", get(out, "retryLimit"));
	}

	@Test
	void updatesListenerProperties() throws Exception {
		connection("update:conn");
		listener("update:listener", "update:conn");
		// Two update paths run in turn. The admin form's value "in2" is written last, so it wins
		// over "incoming".
		invoke("wm.art.ns:updateListenerProperties", "nodeName", "update:listener", "listenerProperties", doc("inbox", "incoming"));
		invoke("wm.art.admin:updateListenerData", "listenerNodeName", "update:listener", ".CPROP.inbox", "in2", "retryLimit", "7", "retryBackoffTimeout", "1");
		IData out = invoke("wm.art.admin:queryListenerProperties", "nodeName", "update:listener");
		assertEquals("in2", get((IData) value(out, "listenerProperties"), "inbox"));
		assertEquals("7", get(out, "retryLimit"));
	}

	@Test
	void suspendResumeAndDisableStopAndRestartTheHandling() throws Exception {
		File folder = running("state");
		status("state:listener", "suspendListener");
		await("suspended", () -> "suspended".equals(state("state:listener")));
		File waiting = drop(folder, "a.txt", "while suspended");
		// Something that is not handled cannot be awaited, so the test waits a fixed second and
		// then checks that the file is still there.
		Thread.sleep(1000);
		assertTrue(waiting.exists(), "a suspended listener handles nothing");
		status("state:listener", "resumeListener");
		// Resuming must pick up the file that arrived while the listener was suspended.
		await("the file is handled after resume", () -> !waiting.exists());
		status("state:listener", "disableListener");
		// The state turns to "disabled" once the listener's thread has ended. Only after that can
		// a dropped file be expected to stay.
		await("disabled: the thread has ended", () -> "disabled".equals(state("state:listener")));
		File left = drop(folder, "b.txt", "while disabled");
		Thread.sleep(1000);
		assertTrue(left.exists(), "a disabled listener handles nothing");
	}

	@Test
	void copiesRenamesAndDeletesListeners() throws Exception {
		connection("copy:conn");
		listener("copy:listener", "copy:conn");
		// Copying keeps the source's connection. The document name passed here is not used by the
		// assertions.
		invoke("wm.art.ns:copyAdapterListener", "nodeName", "copy:listener", "newNodeName", "copy:second",
				"newPublishableDocumentName", "unused", "newPkg", PKG);
		assertEquals("copy:conn", get(invoke("wm.art.ns:queryListenerProperties", "nodeName", "copy:second"), "connDataNodeName"));
		invoke("wm.art.ns:renameAdapterListener", "nodeName", "copy:second", "newNodeName", "copy:third",
				"newPublishableDocumentName", "unused", "newPkg", PKG);
		// Deletes the original listener. The copy was already renamed to copy:third.
		invoke("wm.art.admin:deleteListener", "listenerNodeName", "copy:listener");
		assertNull(listed("copy:listener"));
		assertNull(listed("copy:second"), "the renamed listener is gone");
		// The renamed node keeps the disabled state of its copy.
		assertEquals("disabled", state("copy:third"));
		// The rename also removes the old node's folder from the package.
		assertFalse(new File(home, "packages/" + PKG + "/ns/copy/second").exists());
	}

	@Test
	void statisticsCountTheEvents() throws Exception {
		File folder = running("stats");
		File a = drop(folder, "a.txt", "one");
		await("a is handled", () -> !a.exists());
		File b = drop(folder, "b.txt", "two");
		await("b is handled", () -> !b.exists());
		Thread.sleep(1200); // idle polls
		IData stats = (IData) value(invoke("wm.art.ns:queryListenerStatistics", "listenerNodeName", "stats:listener"), "nodeStatistics");
		// Each dropped file counts as one execution. The idle polls before the query add nothing,
		// so the count stays at 2.
		assertEquals("2", get(stats, "executionCount"));
		assertEquals("0", get(stats, "failureCount"));
		// Only an upper bound is checked, since the time the two events take varies between runs.
		assertTrue(Long.parseLong(get(stats, "executionTime")) < 10000, "the time spent on the two events: " + get(stats, "executionTime"));
		IData all = (IData) value(invoke("wm.art.ns:queryAllListenerStatistics"), "listenerStatistics");
		// queryAllListenerStatistics keys its statistics by listener node name.
		assertEquals("2", get((IData) value(all, "stats:listener"), "executionCount"));
	}

	@Test
	void runsTheFirstEnabledNotificationThatSupportsTheData() throws Exception {
		File folder = connection("run:conn");
		listener("run:listener", "run:conn");
		publishing("run:first", "run:listener");
		publishing("run:second", "run:listener");
		// Only the second notification is enabled. The first stays disabled, so the file must skip
		// it.
		notificationStatus("run:second", "enableNotification");
		status("run:listener", "enableListener");
		File f = drop(folder, "data.txt", "the file's data");
		await("the file is published", () -> printed().contains("published run:secondDoc:"));
		// The search starts at the first "published run:secondDoc:", so the fields checked belong
		// to that document.
		String out = printed().substring(printed().indexOf("published run:secondDoc:"));
		assertTrue(out.contains("fileName = data.txt") && out.contains("content = the file's data"), out);
		assertFalse(printed().contains("published run:firstDoc"), "a disabled notification is skipped");
		// The file is removed after it has been handled.
		await("the file is removed", () -> !f.exists());
	}

	@Test
	void createsPublishingAndRequestReplyNotifications() throws Exception {
		File folder = connection("create:conn");
		listener("create:listener", "create:conn");
		publishing("create:pub", "create:listener");
		// wm.server.packages:packageList acts as the reply service, so its output appears in the
		// reply.
		requestReply("create:sync", "create:listener", "wm.server.packages:packageList");
		IData sync = invoke("wm.art.ns:queryNotificationProperties", "nodeName", "create:sync");
		assertEquals("false", get(sync, "asyncCommunication"));
		assertEquals("create:listener", get(sync, "listenerNodeName"));
		assertEquals("wm.server.packages:packageList", get(sync, "serviceName"));
		assertEquals("pubDoc", get(invoke("wm.art.ns:queryNotificationProperties", "nodeName", "create:pub"), "publishableDocumentName"));

		notificationStatus("create:sync", "enableNotification");
		status("create:listener", "enableListener");
		File req = drop(folder, "req.txt", "request");
		// The reply is written next to the inbox, in the connection's folder, as the request's
		// file name plus ".reply".
		File reply = new File(folder, "req.txt.reply");
		await("the reply comes back (written before the request file is deleted)", () -> reply.exists() && !req.exists());
		String text = new String(Files.readAllBytes(reply.toPath()), StandardCharsets.UTF_8);
		// The reply holds the request's content and the package list, which includes this
		// adapter's package.
		assertTrue(text.contains("content = request") && text.contains("name=WmFolderAdapter"), text);
	}

	@Test
	void ordersNotificationsAndRunsSynchronousServiceAsItsUser() throws Exception {
		Package pkg = PackageManager.getPackage(PKG);
		// Registers a java service in the package that copies the current user of the invocation
		// into the pipeline. The reply then shows which user the synchronous notification ran as.
		Namespace.current().putNode(new BaseService(pkg, NSName.create("order.svc:whoAmI"), NSServiceType.create("java", "default")) {
			public IData baseInvoke(IData pipeline) {
				IDataUtil.put(pipeline.getCursor(), "user", String.valueOf(InvokeState.getCurrentUser()));
				return pipeline;
			}
		}, pkg);
		File folder = connection("order:conn");
		listener("order:listener", "order:conn");
		publishing("order:pub", "order:listener");
		requestReply("order:sync", "order:listener", "order.svc:whoAmI");
		IData order = (IData) value(invoke("wm.art.admin:queryNotificationOrder", "listenerNodeName", "order:listener"), "notificationNames");
		// Before any reordering, notifications are listed in the order they were created, so
		// order:pub is at index 0.
		assertEquals("order:pub", get(order, "0"));
		// Names are separated by "|||||", and the trailing separator leaves no extra entry. This
		// order is the same as the current one, so order:sync stays at index 1.
		invoke("wm.art.admin:setNotificationOrder", "listenerNodeName", "order:listener", "notificationNames", "order:pub|||||order:sync|||||");
		order = (IData) value(invoke("wm.art.admin:queryNotificationOrder", "listenerNodeName", "order:listener"), "notificationNames");
		assertEquals("order:sync", get(order, "1"));
		// Moves order:sync to the front. The file dropped below then reaches it first.
		invoke("wm.art.admin:setNotificationOrder", "listenerNodeName", "order:listener", "notificationNames", "order:sync|||||order:pub");
		order = (IData) value(invoke("wm.art.admin:queryNotificationOrder", "listenerNodeName", "order:listener"), "notificationNames");
		assertEquals("order:sync", get(order, "0"));
		assertEquals("order:pub", get(order, "1"));
		assertEquals("2", get(invoke("wm.art.admin:queryNotificationCount", "listenerNodeName", "order:listener"), "notificationCount"));

		// The pipeline key is the node's own name, and its value "Default" is the user the
		// synchronous notification's service runs as.
		invoke("wm.art.ns:saveUserForSynchronousNotification", "_nodeName", "order:sync", "order:sync", "Default", "adapterTypeName", FolderAdapter.NAME);
		notificationStatus("order:pub", "enableNotification");
		notificationStatus("order:sync", "enableNotification");
		status("order:listener", "enableListener");
		File who = drop(folder, "who.txt", "?");
		File reply = new File(folder, "who.txt.reply");
		await("the first notification in order replies", () -> reply.exists() && !who.exists());
		// The whoAmI service ran as Default, and its result came back through the reply file.
		assertTrue(new String(Files.readAllBytes(reply.toPath()), StandardCharsets.UTF_8).contains("user = Default"));
		// The publishing notification is enabled too. It publishes nothing, because the first
		// notification in order handled the file.
		assertFalse(printed().contains("published order:pubDoc"));
	}

	@Test
	void updatingTheListenerOfANotificationMovesItToThatListenersOrder() throws Exception {
		connection("move:conn");
		listener("move:a", "move:conn");
		listener("move:b", "move:conn");
		publishing("move:notif", "move:a");
		// Pointing the notification at move:b takes it out of move:a's order and adds it to
		// move:b's, as the two counts show.
		invoke("wm.art.ns:updateListenerNotificationProperties", "nodeName", "move:notif", "listenerNodeName", "move:b");
		assertEquals("0", get(invoke("wm.art.admin:queryNotificationCount", "listenerNodeName", "move:a"), "notificationCount"));
		assertEquals("1", get(invoke("wm.art.admin:queryNotificationCount", "listenerNodeName", "move:b"), "notificationCount"));
	}

	@Test
	void enablingListenerOnDisabledConnectionFailsWithTheConnectionError() throws Exception {
		connection("off:conn");
		listener("off:listener", "off:conn");
		// The connection is disabled after the listener was created, so creation succeeds and only
		// enabling fails.
		invoke("pub.art.connection:disableConnection", "connectionAlias", "off:conn");
		status("off:listener", "enableListener");
		// Enabling is not refused at once. The listener tries, then records lastError and goes
		// back to disabled, so the test waits for both.
		await("the listener gives up", () -> get(listed("off:listener"), "lastError") != null
				&& "false".equals(get(invoke("wm.art.ns:queryListenerProperties", "nodeName", "off:listener"), "listenerEnabled")));
		assertTrue(get(listed("off:listener"), "lastError").startsWith("[ART.118.5038]"), get(listed("off:listener"), "lastError"));
	}

	@Test
	void listenerRulesRefuseWrongCalls() throws Exception {
		connection("rules:conn");
		// createListener without connDataNodeName is refused, since this listener type requires a
		// connection.
		Exception noConnection = assertThrows(Exception.class, () -> invoke("wm.art.ns:createListener", "listenerNodeName", "rules:listener",
				"packageName", PKG, "listenerTypeName", LISTENER, "adapterTypeName", FolderAdapter.NAME));
		assertTrue(noConnection.getMessage().contains("[ART.115.3271]"), noConnection.getMessage());
		listener("rules:listener", "rules:conn");
		// Creating a listener whose name already exists is refused.
		Exception exists = assertThrows(Exception.class, () -> listener("rules:listener", "rules:conn"));
		assertTrue(exists.getMessage().contains("[ART.115.3215]"), exists.getMessage());
		// Resuming is refused because the listener was never suspended.
		Exception notSuspended = assertThrows(Exception.class, () -> status("rules:listener", "resumeListener"));
		assertTrue(notSuspended.getMessage().contains("[ART.115.3268]"), notSuspended.getMessage());
		// Changing the status of a listener that does not exist is refused.
		Exception unknown = assertThrows(Exception.class, () -> status("rules:none", "enableListener"));
		assertTrue(unknown.getMessage().contains("[ART.115.3214]"), unknown.getMessage());
	}
}
