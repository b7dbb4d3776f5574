/*
 * Exercises adapter services built on the FolderService template through the runtime's namespace
 * and metadata services: creating them, switching their connection, updating their signature,
 * running them, querying their data and statistics, and reading template metadata. Each test sets
 * up its own enabled connection with ArtTestSupport.connection, using aliases that carry a
 * per-test prefix such as t19 or t21o, because every test shares one started server. It then
 * builds a service with createService and calls it like any other service. The "list" action
 * returns the folder's file names that start with startsWith, and "create" makes a file named by
 * startsWith. Failures are checked by the bracketed runtime error key in the exception text.
 */
package com.example.folder;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;

import com.wm.data.IData;

/** Adapter services of the example's FolderService template, and design-time metadata. */
class AdapterServiceJobsTest extends ArtTestSupport {

	/**
	 * The template's class name does two jobs: it is the templateName given at creation, and it is
	 * the key under which createAdapterService's output holds the template properties (see
	 * createAdapterServiceOnAConnection).
	 */
	private static final String TEMPLATE = FolderService.class.getName();

	/** An enabled connection on a new folder holding the given files. */
	private static IData createService(String name, String alias, String action) throws Exception {
		// Creates the service on the connection alias with the template's single property "action"
		// set, for example "list" or "create", and returns createAdapterService's output.
		return invoke("wm.art.ns:createAdapterService", "serviceName", name, "packageName", "WmFolderAdapter",
				"adapterName", alias, "templateName", TEMPLATE, "templateProperties", doc("action", action));
	}

	private static String[] files(String service, String startsWith) throws Exception {
		// Runs the service with only startsWith in the pipeline and casts the fileNames output to
		// String[]; a null startsWith still lists files, as the update test shows.
		return (String[]) value(invoke(service, "startsWith", startsWith), "fileNames");
	}

	@Test
	void createAdapterServiceOnAConnection() throws Exception {
		connection("t19.conn:c", "a.txt");
		IData out = createService("t19.svc:list", "t19.conn:c", "list");
		assertEquals("list", value((IData) value(out, TEMPLATE), "action"));
		// Reads the service node's signature from the nodeData that queryNodeData returns.
		IData sig = (IData) value((IData) value(invoke("wm.art.ns:queryNodeData", "nodeName", "t19.svc:list"), "nodeData"), "svc_sig");
		IData[] in = (IData[]) value((IData) value(sig, "sig_in"), "fields");
		// The input fields come in order: the connection-name field the template adds, then the
		// template's own startsWith field.
		assertEquals("$connectionName startsWith", value(in[0], "name") + " " + value(in[1], "name"),
				"the template shows the connection name and adds its input field to the signature");
	}

	@Test
	void updateServiceItsConnectionAndItsSignature() throws Exception {
		// The first folder is kept so the test can later check where the create action wrote its
		// file.
		File first = connection("t20.conn:c1", "a.txt");
		connection("t20.conn:c2", "b.txt");
		createService("t20.svc:s", "t20.conn:c1", "list");
		// After the switch, the same service lists c2's folder, so it returns b.txt rather than
		// a.txt.
		invoke("wm.art.ns:updateAdapterServiceConnection", "serviceName", "t20.svc:s", "adapterName", "t20.conn:c2");
		assertArrayEquals(new String[] { "b.txt" }, files("t20.svc:s", null));
		// Moves the service back to c1, changes its action to create, and replaces the input
		// signature with a single "note" field.
		invoke("wm.art.ns:updateAdapterService", "serviceName", "t20.svc:s", "adapterName", "t20.conn:c1",
				"templateProperties", doc("action", "create"), "inputRecordDef", doc("fields", new IData[] { doc("name", "note", "type", "string") }));
		// With action create, the startsWith value is the name of the file to make.
		invoke("t20.svc:s", "startsWith", "new.txt");
		assertTrue(new File(first, "new.txt").isFile(), "the updated service creates the file in the updated connection's folder");
		IData sig = (IData) value((IData) value(invoke("wm.art.ns:queryNodeData", "nodeName", "t20.svc:s"), "nodeData"), "svc_sig");
		assertEquals("note", value(((IData[]) value((IData) value(sig, "sig_in"), "fields"))[0], "name"), "the node has the updated signature");
		// The given input definition has only "x"; the output puts the template's startsWith after
		// it, so the last field is checked.
		IData defs = invoke("wm.art.ns:setServiceSignatureProperties", "serviceName", "t20.svc:s", "templateProperties", doc("action", "list"),
				"inputRecordDef", doc("fields", new IData[] { doc("name", "x", "type", "string") }), "outputRecordDef", doc());
		IData[] in = (IData[]) value((IData) value(defs, "inputRecordDef"), "fields");
		assertEquals("startsWith", value(in[in.length - 1], "name"), "the template's field is added to the given signature");
	}

	@Test
	void runServiceByItsNameAndFailOnADisabledConnection() throws Exception {
		connection("t21.conn:c", "apple.txt", "apricot.txt", "banana.txt");
		createService("t21.svc:list", "t21.conn:c", "list");
		// Matching is by prefix: "ap" selects apple and apricot but not banana.
		assertArrayEquals(new String[] { "apple.txt", "apricot.txt" }, files("t21.svc:list", "ap"));
		assertArrayEquals(new String[] { "banana.txt" }, files("t21.svc:list", "b"));
		invoke("pub.art.connection:disableConnection", "connectionAlias", "t21.conn:c");
		// Once the connection is disabled, the same call must fail with the runtime's error rather
		// than list files.
		Exception e = assertThrows(Exception.class, () -> files("t21.svc:list", "ap"));
		assertTrue(e.toString().contains("[ART.117.4004]"), e.toString());
	}

	@Test
	void connectionNameOverrideRunsOnTheOtherConnection() throws Exception {
		connection("t21o.conn:c1", "apple.txt");
		connection("t21o.conn:c2", "kiwi.txt", "kumquat.txt");
		createService("t21o.svc:ovr", "t21o.conn:c1", "list");
		assertArrayEquals(new String[] { "kiwi.txt", "kumquat.txt" },
				(String[]) value(invoke("t21o.svc:ovr", "startsWith", "k", "$connectionName", "t21o.conn:c2"), "fileNames"));
		// An alias with no connection node makes the call fail with its own error key.
		Exception e = assertThrows(Exception.class, () -> invoke("t21o.svc:ovr", "$connectionName", "t21o.conn:none"));
		assertTrue(e.toString().contains("[ART.118.5013]"), e.toString());
	}

	@Test
	void queryServicesTheirDataAndStatistics() throws Exception {
		connection("t22.conn:c", "a.txt");
		createService("t22.svc:s", "t22.conn:c", "list");
		files("t22.svc:s", "a");
		// Prefix "b" matches nothing here, yet the call still counts, so the invocation count
		// below is 2.
		files("t22.svc:s", "b");
		assertTrue(java.util.Arrays.asList((String[]) value(invoke("wm.art.ns:queryAdapterServices"), "adapterServiceNameList")).contains("t22.svc:s"));
		IData stats = (IData) value((IData) value(invoke("wm.art.ns:queryAdapterServiceStatistics"), "adapterServiceStatistics"), "t22.svc:s");
		assertEquals("2", String.valueOf(value(stats, "invocationCount")));
		IData svc = (IData) value(invoke("wm.art.ns:queryAdapterServiceData", "nodeName", "t22.svc:s"), "adapterServiceData");
		assertEquals("t22.conn:c", value(svc, "connectionName"));
		assertEquals(TEMPLATE, value(svc, "serviceTemplateName"));
	}

	@Test
	void templateMetadata() throws Exception {
		connection("t23.conn:c");
		IData md = invoke("wm.art.metadata:getInteractionAdapterMetadata", "connectionAlias", "t23.conn:c", "serviceTemplate", TEMPLATE);
		assertEquals("Folder service", value(md, "displayName"));
		// The template exposes "action" as its first parameter, with its values taken from the
		// "actions" resource domain.
		IData p = ((IData[]) value(md, "parameters"))[0];
		assertEquals("action", value(p, "systemName"));
		assertEquals("actions", value(p, "resourceDomain"));
		IData[] list = (IData[]) value(invoke("wm.art.metadata:getInteractionAdapterMetadataList", "connectionAlias", "t23.conn:c",
				"templateList", new String[] { TEMPLATE }), "templateMetadataList");
		assertEquals(TEMPLATE, value(list[0], "serviceTemplate"));
	}

	@Test
	void listenerMetadata() throws Exception {
		IData md = invoke("wm.art.metadata:getListenerAdapterMetadata", "listenerTypeName", FolderListener.class.getName(),
				"adapterTypeName", FolderAdapter.NAME);
		assertEquals("Inbox listener", value(md, "displayName"));
		assertEquals("yes", value(md, "requiresConnection"));
		assertEquals("inbox", value(((IData[]) value(md, "parameters"))[0], "systemName"));
	}

	@Test
	void resourceDomainLookupAndCheck() throws Exception {
		connection("t25.conn:c");
		IData[] rd = (IData[]) value(invoke("wm.art.metadata:resourceDomainLookupValues", "resourceDomainName", "actions", "values", "",
				"connectionAlias", "t25.conn:c", "serviceTemplate", TEMPLATE), "resourceDomainValues");
		// The domain lists exactly list and create, in that order.
		assertArrayEquals(new String[] { "list", "create" }, (String[]) value(rd[0], "values"));
		IData ok = invoke("wm.art.metadata:resourceDomainCheckValue", "resourceDomainName", "actions", "values", "",
				"connectionAlias", "t25.conn:c", "serviceTemplate", TEMPLATE, "testValue", "list");
		assertEquals(Boolean.TRUE, value(ok, "isValid"));
		// "delete" is outside the domain, so the check reports false instead of throwing.
		IData bad = invoke("wm.art.metadata:resourceDomainCheckValue", "resourceDomainName", "actions", "values", "",
				"connectionAlias", "t25.conn:c", "serviceTemplate", TEMPLATE, "testValue", "delete");
		assertEquals(Boolean.FALSE, value(bad, "isValid"));
	}

	@Test
	void designTimeErrors() throws Exception {
		connection("te.conn:c");
		// Four design-time mistakes, each with its own error key: an unknown template class, an
		// unknown package, an unknown resource domain, and a query on a node that does not exist.
		assertTrue(assertThrows(Exception.class, () -> invoke("wm.art.ns:createAdapterService", "serviceName", "te.svc:s",
				"packageName", "WmFolderAdapter", "adapterName", "te.conn:c", "templateName", "no.Template")).toString().contains("[ART.117.4016]"));
		assertTrue(assertThrows(Exception.class, () -> invoke("wm.art.ns:createAdapterService", "serviceName", "te.svc:s",
				"packageName", "NoPackage", "adapterName", "te.conn:c", "templateName", TEMPLATE)).toString().contains("[ART.117.4027]"));
		assertTrue(assertThrows(Exception.class, () -> invoke("wm.art.metadata:resourceDomainLookupValues", "resourceDomainName", "none",
				"values", "", "connectionAlias", "te.conn:c", "serviceTemplate", TEMPLATE)).toString().contains("[ART.114.244]"));
		assertTrue(assertThrows(Exception.class, () -> invoke("wm.art.ns:queryAdapterServiceData", "nodeName", "te.svc:none"))
				.toString().contains("[ART.117.4032]"));
	}

	@Test
	void adapterFailureIsTheServiceErrorAndCountsInStatistics() throws Exception {
		connection("tf.conn:c");
		createService("tf.svc:create", "tf.conn:c", "create");
		// A create call without startsWith fails inside the adapter; the service error carries
		// both the runtime key and the adapter's message.
		Exception e = assertThrows(Exception.class, () -> invoke("tf.svc:create"));
		assertTrue(e.toString().contains("[ART.117.4002]") && e.toString().contains("names no file"), e.toString());
		IData stats = (IData) value((IData) value(invoke("wm.art.ns:queryAdapterServiceStatistics"), "adapterServiceStatistics"), "tf.svc:create");
		// The failed call is recorded in the service's statistics as a document under
		// mostRecentError.
		assertTrue(value(stats, "mostRecentError") instanceof IData, "the failed call is the most recent error");
	}
}
