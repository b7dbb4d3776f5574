/*
 * Tests polling notifications end to end by calling the adapter's namespace and admin services.
 * Small helpers wrap those calls: create defines a notification and its document, schedule and
 * status move its state, and state, runs and names read it back. In @BeforeAll, standard output is
 * copied into the static buffer printed, so tests can wait with await for published documents. The
 * buffer is never cleared and each test uses its own node prefix (j26, j30, busy…), so checks look
 * for text only that test can produce, such as its file names.
 */
package com.example.folder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.NSRecord;

/** The polling notification jobs, through the services the start dispatches. */
class PollingNotificationJobsTest extends ArtTestSupport {

	/**
	 * Template class name given at creation, and expected back from the property and template
	 * queries.
	 */
	static final String TEMPLATE = FolderPollingNotification.class.getName();
	/** What the stand-in's DispatchFacade printed (published documents) since the class started. */
	static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

	@BeforeAll
	static void capturePublished() {
		// The previous System.out is kept so that everything still reaches the console while it is
		// also captured.
		final PrintStream out = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			public void write(int b) {
				out.write(b);
				// Notification runs can write while the test thread reads through published, so
				// both sides lock on printed.
				synchronized (printed) {
					printed.write(b);
				}
			}
		}, true));
	}

	/**
	 * Decodes the whole buffer on every call, including output from earlier tests in this class.
	 */
	static String published() {
		synchronized (printed) {
			return printed.toString(StandardCharsets.UTF_8);
		}
	}

	/**
	 * Checks the condition up to 100 times, 100 ms apart (about 10 s), and returns at once when it
	 * holds. A final check then fails with the whole captured output, so a timeout shows what was
	 * published.
	 */
	static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		assertTrue(condition.getAsBoolean(), "timed out; printed: " + published());
	}

	/** Creates a polling notification of the example publishing document doc {fileName, size}. */
	static void create(String name, String connection, String doc) throws Exception {
		// Both fields are strings; a copied document keeps them, and copyRenameMoveAndDelete
		// checks their order.
		IData[] fields = { field("fileName"), field("size") };
		// The document is made in the notification's folder: "j26.notif:poll" with doc "pollDoc"
		// gives the node "j26.notif:pollDoc".
		invoke("wm.art.ns:createNotification", "nodeName", name, "packageName", "WmFolderAdapter",
				"notificationClassName", TEMPLATE, "adapterTypeName", FolderAdapter.NAME, "connDataNodeName", connection,
				"publishableDocumentName", doc,
				"recordDef", IDataFactory.create(new Object[][] { { "name", doc }, { "fields", fields } }));
	}

	static IData field(String name) {
		return IDataFactory.create(new Object[][] { { "name", name }, { "type", "string" } });
	}

	/**
	 * Interval and immediate flag go over as strings. "600" keeps the next scheduled run far off,
	 * so only on-demand runs happen, while "1" with "true" runs within the await window.
	 */
	static void schedule(String name, String interval, String immediate) throws Exception {
		invoke("wm.art.admin:setNotificationSchedule", "notificationNodeName", name, "notificationInterval", interval,
				"notificationImmediate", immediate);
	}

	/**
	 * Actions used here are enableNotification, suspendNotification and resumeNotification; forced
	 * disabling is a separate service.
	 */
	static void status(String name, String action) throws Exception {
		invoke("wm.art.admin:setNotificationStatus", "notificationNodeName", name, "action", action);
	}

	/**
	 * Values these tests see: "unsched" after creation, "no" once scheduled or disabled, "yes"
	 * when enabled, and "suspended".
	 */
	static String state(String name) throws Exception {
		IData data = (IData) value(invoke("wm.art.admin:retrievePollingNotificationData",
				"notificationNodeName", name), "notificationData");
		return get(data, "notificationEnabled");
	}

	/**
	 * The count comes back as a string; a missing one makes Long.parseLong throw
	 * NumberFormatException.
	 */
	static long runs(String name) throws Exception {
		IData stats = (IData) value(invoke("wm.art.ns:queryNotificationStatistics",
				"notificationNodeName", name), "nodeStatistics");
		return Long.parseLong(get(stats, "notificationCount"));
	}

	/**
	 * BooleanSupplier cannot throw checked exceptions, so a failing service call is rethrown
	 * unchecked and ends await at once instead of being retried.
	 */
	static boolean runsAtLeast(String name, long n) {
		try {
			return runs(name) >= n;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static String[] names() throws Exception {
		return (String[]) value(invoke("wm.art.ns:queryNotifications"), "notificationNameList");
	}

	/**
	 * createNewFile returns false for an existing name, so each test needs file names nobody else
	 * uses.
	 */
	static void touch(File folder, String name) throws IOException {
		assertTrue(new File(folder, name).createNewFile());
	}

	@Test
	void createMakesTheNotificationAndItsPublishableDocument() throws Exception {
		connection("j26.conn:c");
		create("j26.notif:poll", "j26.conn:c", "pollDoc");
		assertTrue(Arrays.asList(names()).contains("j26.notif:poll"));
		// A new notification is listed, its document exists and is publishable with the given
		// fields, and it stays unscheduled until a schedule is set.
		NSRecord doc = (NSRecord) Namespace.current().getNode("j26.notif:pollDoc");
		assertTrue(doc.isPublishable());
		assertNotNull(doc.getFieldByName("fileName"));
		assertEquals("unsched", state("j26.notif:poll"));
	}

	@Test
	void definitionsAndTemplatesAreRead() throws Exception {
		connection("j28.conn:c");
		create("j28.notif:poll", "j28.conn:c", "pollDoc");
		IData props = invoke("wm.art.ns:queryNotificationProperties", "nodeName", "j28.notif:poll");
		assertEquals(TEMPLATE, get(props, "notificationClassName"));
		assertEquals("true", get(props, "pollingNotification"));
		assertEquals("j28.conn:c", get(props, "connDataNodeName"));
		assertEquals("pollDoc", get(props, "publishableDocumentName"));
		assertEquals("pollingNotification", get(invoke("wm.art.ns:getPropertyValue", "nodeName", "j28.notif:poll",
				"propertyName", "subType"), "propertyValue"));
		// Only the first template entry is checked, for the polling template.
		IData[] templates = (IData[]) value(invoke("wm.art.ns:queryNotificationTemplatesSupported",
				"adapterTypeName", FolderAdapter.NAME), "notificationTemplateList");
		assertEquals(TEMPLATE, get(templates[0], "notificationTemplate"));
		assertEquals("true", get(templates[0], "pollingNotification"));
	}

	@Test
	void updateBindsTheNotificationToAnotherConnection() throws Exception {
		connection("j29.conn:c1");
		connection("j29.conn:c2");
		create("j29.notif:poll", "j29.conn:c1", "pollDoc");
		// Only connDataNodeName is passed, and only that property is checked afterwards.
		invoke("wm.art.ns:updateNotificationProperties", "nodeName", "j29.notif:poll", "connDataNodeName", "j29.conn:c2");
		assertEquals("j29.conn:c2", get(invoke("wm.art.ns:queryNotificationProperties", "nodeName", "j29.notif:poll"),
				"connDataNodeName"));
	}

	@Test
	void copyRenameMoveAndDelete() throws Exception {
		connection("j30.conn:c");
		create("j30.notif:a", "j30.conn:c", "aDoc");
		schedule("j30.notif:a", "600", "false");
		invoke("wm.art.ns:copyAdapterNotification", "nodeName", "j30.notif:a", "newNodeName", "j30.notif:b",
				"newPkg", "WmFolderAdapter", "newPublishableDocumentName", "bDoc");
		// the copy's document keeps the fields of the original (fileName, size; not the envelope)
		NSRecord bDoc = (NSRecord) Namespace.current().getNode("j30.notif:bDoc");
		// "_env" comes last because it is appended when the document is made publishable.
		assertEquals(Arrays.asList("fileName", "size", "_env"),
				Arrays.stream(bDoc.getFields()).map(f -> f.getName()).toList());
		// Chain: a is copied to b, b is renamed to c, and c is moved into the j30.moved folder,
		// keeping its document name cDoc. Then a is deleted, so only j30.moved:c should remain.
		invoke("wm.art.ns:renameAdapterNotification", "nodeName", "j30.notif:b", "newNodeName", "j30.notif:c",
				"newPkg", "WmFolderAdapter", "newPublishableDocumentName", "cDoc");
		invoke("wm.art.ns:moveAdapterNotification", "nodeName", "j30.notif:c", "newNodeName", "j30.moved:c",
				"newPkg", "WmFolderAdapter", "newPublishableDocumentName", "cDoc");
		invoke("wm.art.ns:deleteAdapterNotification", "nodeName", "j30.notif:a");
		String[] names = names();
		assertTrue(Arrays.asList(names).contains("j30.moved:c"));
		assertEquals("no", state("j30.moved:c"), "scheduled, not unsched: the schedule is copied and moved with it");
		assertFalse(Arrays.stream(names).anyMatch(n -> n.startsWith("j30.notif:")), Arrays.toString(names));
		// Deleting or renaming a notification also removes its document, and deleting removes its
		// folder on disk under home.
		assertNull(Namespace.current().getNode("j30.notif:aDoc"));
		assertNull(Namespace.current().getNode("j30.notif:bDoc"));
		assertNotNull(((NSRecord) Namespace.current().getNode("j30.moved:cDoc")).getFieldByName("size"));
		assertFalse(new File(home, "packages/WmFolderAdapter/ns/j30/notif/a").exists());
	}

	@Test
	void adminListsAreSearched() throws Exception {
		connection("j31.conn:c");
		create("j31.notif:one", "j31.conn:c", "oneDoc");
		create("j31.notif:two", "j31.conn:c", "twoDoc");
		IData[] all = (IData[]) value(invoke("wm.art.admin:retrievePollingNotifications",
				"adapterTypeName", FolderAdapter.NAME), "notificationDataList");
		assertTrue(Arrays.stream(all).anyMatch(d -> "j31.notif:two".equals(get(d, "notificationNodeName"))));
		// The pattern "j31.*:one" matches j31.notif:one but not j31.notif:two, so exactly one
		// entry comes back, with its package.
		IData[] found = (IData[]) value(invoke("wm.art.admin:retrievePollingNotifications",
				"adapterTypeName", FolderAdapter.NAME, "displayName", "x", "searchNotificationName", "j31.*:one"), "notificationDataList");
		assertEquals(1, found.length);
		assertEquals("j31.notif:one", get(found[0], "notificationNodeName"));
		assertEquals("WmFolderAdapter", get(found[0], "packageName"));
	}

	@Test
	void runtimeControlMovesTheState() throws Exception {
		connection("j32.conn:c");
		create("j32.notif:poll", "j32.conn:c", "pollDoc");
		// Transitions in order: no → yes → suspended → yes → no. Forced disabling leaves the state
		// "no", like a scheduled but not enabled notification.
		schedule("j32.notif:poll", "600", "false");
		assertEquals("no", state("j32.notif:poll"));
		status("j32.notif:poll", "enableNotification");
		assertEquals("yes", state("j32.notif:poll"));
		status("j32.notif:poll", "suspendNotification");
		assertEquals("suspended", state("j32.notif:poll"));
		status("j32.notif:poll", "resumeNotification");
		assertEquals("yes", state("j32.notif:poll"));
		invoke("wm.art.admin:forceNotificationDisable", "notificationNodeName", "j32.notif:poll");
		assertEquals("no", state("j32.notif:poll"));
		// The first supported mode reported for an enabled-then-disabled notification is
		// "disable".
		IData[] modes = (IData[]) value(invoke("wm.art.admin:retrievePollingNotificationCapabilities",
				"notificationNodeName", "j32.notif:poll"), "supportedModes");
		assertEquals("disable", get(modes[0], "modeName"));
	}

	@Test
	void newFilesArePublishedOnScheduleUntilSuspendedAndOnDemand() throws Exception {
		File folder = connection("j33.conn:c");
		create("j33.notif:poll", "j33.conn:c", "pollDoc");
		// The file is created only after at least one run is counted, so the schedule is known to
		// be running when the file appears.
		schedule("j33.notif:poll", "1", "true");
		status("j33.notif:poll", "enableNotification");
		await(() -> runsAtLeast("j33.notif:poll", 1));
		touch(folder, "j33a.txt");
		await(() -> published().contains("published j33.notif:pollDoc:" + System.lineSeparator() + "  fileName = j33a.txt"));

		// While suspended, j33b.txt sits in the folder for 2.5 s without being published; after
		// resume it is still picked up.
		status("j33.notif:poll", "suspendNotification");
		touch(folder, "j33b.txt");
		Thread.sleep(2500);
		assertFalse(published().contains("j33b.txt"));
		status("j33.notif:poll", "resumeNotification");
		await(() -> published().contains("fileName = j33b.txt"));

		// on demand: a notification whose next scheduled run is far away
		File other = connection("j33.conn:d");
		create("j33.notif:demand", "j33.conn:d", "demandDoc");
		schedule("j33.notif:demand", "600", "false");
		status("j33.notif:demand", "enableNotification");
		// This first run sees an empty folder, so the later runs publish only the files created
		// after it.
		invoke("wm.art.admin:executeNotification", "nodeName", "j33.notif:demand");
		invoke("wm.art.admin:setPublishToEventbusStatus", "notificationNodeName", "j33.notif:demand", "eventaction", "enablePublish");
		touch(other, "j33c.txt");
		invoke("wm.art.admin:executeNotification", "nodeName", "j33.notif:demand");
		// No await is needed: the output is already there when executeNotification returns.
		assertTrue(published().contains("published j33.notif:demandDoc:" + System.lineSeparator() + "  fileName = j33c.txt"));
		// With event bus publishing on, the same document is also printed with the prefix "event".
		assertTrue(published().contains("event j33.notif:demandDoc:" + System.lineSeparator() + "  fileName = j33c.txt"), "the event bus gets the document");
		invoke("wm.art.admin:setPublishToEventbusStatus", "notificationNodeName", "j33.notif:demand", "eventaction", "disablePublish");
		touch(other, "j33d.txt");
		invoke("wm.art.admin:executeNotification", "nodeName", "j33.notif:demand");
		// After disablePublish, j33d.txt is still published but gets no event line.
		assertTrue(published().contains("fileName = j33d.txt") && !published().contains("event j33.notif:demandDoc:" + System.lineSeparator() + "  fileName = j33d.txt"));
	}

	@Test
	void statisticsCountTheRuns() throws Exception {
		connection("j35.conn:c");
		create("j35.notif:poll", "j35.conn:c", "pollDoc");
		schedule("j35.notif:poll", "600", "false");
		status("j35.notif:poll", "enableNotification");
		// With a 600 interval, only these two on-demand runs add to the count, so it is exactly 2.
		invoke("wm.art.admin:executeNotification", "nodeName", "j35.notif:poll");
		invoke("wm.art.admin:executeNotification", "nodeName", "j35.notif:poll");
		assertEquals(2, runs("j35.notif:poll"));
		// All statistics are keyed by notification name, and the counts inside are strings.
		IData all = (IData) value(invoke("wm.art.ns:queryAllNotificationStatistics"),
				"notificationStatistics");
		assertEquals("2", get((IData) value(all, "j35.notif:poll"), "completionCount"));
	}

	@Test
	void enablingNeedsAnEnabledConnection() throws Exception {
		connection("rule.conn:c");
		create("rule.notif:poll", "rule.conn:c", "pollDoc");
		schedule("rule.notif:poll", "600", "false");
		invoke("pub.art.connection:disableConnection", "connectionAlias", "rule.conn:c");
		// Enabling fails while the connection is disabled, with code ART.118.5028, and the state
		// stays "no" until the connection is enabled again.
		Exception e = assertThrows(Exception.class, () -> status("rule.notif:poll", "enableNotification"));
		assertTrue(e.getMessage().contains("[ART.118.5028]"), e.getMessage());
		assertEquals("no", state("rule.notif:poll"));
		invoke("pub.art.connection:enableConnection", "connectionAlias", "rule.conn:c");
		status("rule.notif:poll", "enableNotification");
		assertEquals("yes", state("rule.notif:poll"));
	}

	@Test
	void anEnabledNotificationIsNotChanged() throws Exception {
		connection("busy.conn:c");
		create("busy.notif:poll", "busy.conn:c", "pollDoc");
		schedule("busy.notif:poll", "600", "false");
		status("busy.notif:poll", "enableNotification");
		// Each service is paired with the error code it must raise while the notification is
		// enabled.
		String[][] calls = {
			{ "wm.art.ns:updateNotificationProperties", "[ART.116.3022]" },
			{ "wm.art.ns:deleteAdapterNotification", "[ART.116.3024]" },
			{ "wm.art.ns:renameAdapterNotification", "[ART.116.3034]" } };
		for (String[] call : calls) {
			// All three services get the same inputs, including the new name, package and
			// document.
			Exception e = assertThrows(Exception.class, () -> invoke(call[0], "nodeName", "busy.notif:poll",
					"newNodeName", "busy.notif:other", "newPkg", "WmFolderAdapter", "newPublishableDocumentName", "oDoc"));
			assertTrue(e.getMessage().contains(call[1]), call[0] + ": " + e.getMessage());
		}
		// After the refused changes, the notification is still enabled and still listed under its
		// old name.
		assertEquals("yes", state("busy.notif:poll"));
		assertTrue(Arrays.asList(names()).contains("busy.notif:poll"));
	}
}
