/*
 * Drives connection nodes of the example adapter through the services the server dispatches, from
 * the admin page's form keys and from the public createConnectionNode service. Each test uses its
 * own alias folder, such as create, page or state, so nodes do not collide on the shared server.
 * The save and create helpers build connections, and settings, state, aliases and stats read them
 * back. Together they cover validation, paging, metadata, updating and deleting only when
 * disabled, state changes, enable retries and pool statistics. Failures are checked by the
 * runtime's bracketed error key.
 */
package com.example.folder;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import javax.resource.cci.Connection;

import org.junit.jupiter.api.Test;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.pkg.art.ns.ConnectionDataNodeManager;
import com.wm.pkg.art.ns.ConnectionResource;
import com.wm.util.Config;

/** The connection jobs, through the services the start dispatches. */
class ConnectionJobsTest extends ArtTestSupport {

	/**
	 * The factory class name given as connectionFactoryType in every connection these tests
	 * create.
	 */
	static final String MCF = FolderConnectionFactory.class.getName();

	/** Creates a connection through ARTAdmin.saveConnectionData (the admin page's form keys); props come first, so they win. */
	static IData save(String folder, String name, Object... props) throws Exception {
		// The admin form's keys: the resource folder and name form the alias "folder:name",
		// .CPROP.* keys are connection settings, and .CMGRPROP.* keys are pool settings. Here the
		// pool is poolable with at most 2 connections and no startup retries.
		Object[] base = { "resourceFolderName", folder, "resourceName", name, "packageName", "WmFolderAdapter",
				"adapterTypeName", FolderAdapter.NAME, "connectionFactoryType", MCF,
				".CMGRPROP.poolable", "true", ".CMGRPROP.minimumPoolSize", "0", ".CMGRPROP.maximumPoolSize", "2",
				".CMGRPROP.poolIncrementSize", "1", ".CMGRPROP.blockingTimeout", "500",
				".CMGRPROP.expireTimeout", "60000", ".CMGRPROP.startupRetryCount", "0",
				".CMGRPROP.startupBackoffSecs", "1" };
		Object[] all = new Object[base.length + props.length];
		// The caller's props are copied in first and the base after them, so a key given in props,
		// such as .CMGRPROP.startupRetryCount, comes before the base's copy of it in the pipeline.
		System.arraycopy(props, 0, all, 0, props.length);
		System.arraycopy(base, 0, all, props.length, base.length);
		return invoke("wm.art.admin:saveConnectionData", all);
	}

	/** Creates a connection through pub.art.connection:createConnectionNode (settings documents). */
	static IData create(String alias, String folder, String maxFiles) throws Exception {
		// Unlike save, the settings travel as documents; the pool is turned off, and the
		// connection is created without being enabled.
		return invoke("pub.art.connection:createConnectionNode", "connectionAlias", alias, "packageName",
				"WmFolderAdapter", "adapterTypeName", FolderAdapter.NAME, "connectionFactoryType", MCF,
				"connectionSettings", IDataFactory.create(new Object[][] { { "folder", folder }, { "maxFiles", maxFiles } }),
				"connectionManagerSettings", IDataFactory.create(new Object[][] { { "poolable", "false" } }));
	}

	static IData settings(String alias) throws Exception {
		// The saved connection settings of a node, read by alias.
		return (IData) value(invoke("wm.art.ns:getConnectionData", "nodeName", alias),
				"connectionProperties");
	}

	static String state(String alias) throws Exception {
		// The node's state as text, such as enabled, shuttingdown or disabled.
		return get(invoke("wm.art.ns:getConnectionState", "aliasName", alias), "connectionState");
	}

	static String[] aliases(IData out, String list) {
		IData[] nodes = (IData[]) value(out, list);
		// A search with no matches has no list at all, so an empty array is returned instead of
		// failing on null.
		if (nodes == null) return new String[0];
		String[] names = new String[nodes.length];
		for (int i = 0; i < nodes.length; i++) names[i] = get(nodes[i], "connectionAlias");
		return names;
	}

	@Test
	void createsConnectionsWithTwoPropertySets() throws Exception {
		File f1 = newFolder(), f2 = newFolder();
		// The form save makes alias "create:a" from folder "create" and name "a"; the service call
		// makes "create:b" directly.
		save("create", "a", ".CPROP.folder", f1.getPath(), ".CPROP.maxFiles", "10");
		create("create:b", f2.getPath(), "5");
		assertEquals(f1.getPath(), get(settings("create:a"), "folder"));
		assertEquals("10", get(settings("create:a"), "maxFiles"));
		assertEquals(f2.getPath(), get(settings("create:b"), "folder"));
		assertEquals("5", get(settings("create:b"), "maxFiles"));
		// The alias's folder and name become the node's path under the package's ns folder.
		assertTrue(new File(home, "packages/WmFolderAdapter/ns/create/b/node.cnf").isFile());
	}

	@Test
	void createsNothingWhenARequiredValueIsMissingOrOutOfBounds() throws Exception {
		// Without a folder, the form save is refused.
		Exception missing = assertThrows(Exception.class, () -> save("bad", "noFolder", ".CPROP.maxFiles", "10"));
		assertTrue(missing.getMessage().contains("[ART.118.5000]"), missing.getMessage());
		Exception tooLong = assertThrows(Exception.class,
				() -> save("bad", "tooLong", ".CPROP.folder", newFolder().getPath(), ".CPROP.maxFiles", "1000"));
		assertTrue(tooLong.getMessage().contains("[ART.118.5000]"), tooLong.getMessage());
		// An empty folder through the service gives a different error key than the form path.
		Exception required = assertThrows(Exception.class, () -> create("bad:noFolder2", "", "5"));
		assertTrue(required.getMessage().contains("[ART.114.237]"), required.getMessage());
		IData list = invoke("wm.art.admin:retrieveConnectionDataNodesBySearch", "adapterTypeName", FolderAdapter.NAME,
				"displayName", "x", "searchConnectionName", "bad:*");
		// A search for every "bad:" alias finds nothing, showing no failed attempt left a node
		// behind.
		assertNull(value(list, "connDataNode"));
	}

	@Test
	void listsAndSearchesPageByPage() throws Exception {
		for (String n : new String[] { "p1", "p2", "p3" }) create("page:" + n, newFolder().getPath(), "5");
		assertTrue(String.join(",", aliases(invoke("wm.art.admin:retrieveConnectionDataNodes", "adapterTypeName",
				FolderAdapter.NAME), "connDataNode")).contains("page:p1,page:p2,page:p3"));
		// With page size 2, the three matches split into p1 and p2 on the first page and p3 on the
		// next, which starts at 2.
		Config.setProperty("watt.art.page.size", "2");
		try {
			IData first = invoke("wm.art.admin:retrieveConnectionDataNodesBySearch", "adapterTypeName",
					FolderAdapter.NAME, "displayName", "x", "searchConnectionName", "page:*");
			assertArrayEquals(new String[] { "page:p1", "page:p2" }, aliases(first, "connDataNode"));
			assertEquals("2", get(first, "pageSize"));
			IData next = invoke("wm.art.admin:retrieveConnectionDataNodesBySearch", "adapterTypeName",
					FolderAdapter.NAME, "displayName", "x", "searchConnectionName", "page:*", "prev", "false");
			assertArrayEquals(new String[] { "page:p3" }, aliases(next, "connDataNode"));
			assertEquals("2", get(next, "pStart"));
		} finally {
			// The property is cleared again so other tests get the default page size.
			Config.setProperty("watt.art.page.size", null);
		}
	}

	@Test
	void describesConnectionTypeAndProperties() throws Exception {
		IData md = invoke("wm.art.metadata:getConnectionAdapterMetadata", "adapterTypeName", FolderAdapter.NAME,
				"connectionFactoryType", MCF);
		assertEquals("Folder connection", get(md, "displayName"));
		IData[] params = (IData[]) value(md, "parameters");
		assertEquals("maxFiles", get(params[0], "systemName"));
		// The maxFiles length limit of 3 is the bound that rejects "1000" above.
		assertEquals("3", get((IData) value(params[0], "properties"), "maxStringLength"));
		IData cm = invoke("wm.art.admin:getConnectionManagerProperties");
		// The runtime offers eight connection manager properties.
		assertEquals(8, ((IData[]) value(cm, "connectionManagerProperties")).length);
	}

	@Test
	void readsOneConnectionsData() throws Exception {
		File f = newFolder();
		create("read:c", f.getPath(), "7");
		IData out = invoke("wm.art.admin:getConnectionData", "connectionAlias", "read:c");
		assertEquals("Folder connection", get(out, "mcfDisplayName"));
		assertEquals("WmFolderAdapter", get(out, "packageName"));
		IData[] params = (IData[]) value(out, "parameters");
		// Parameters come in the order maxFiles then folder, the same order as the metadata.
		assertEquals("7", get(params[0], "value"));
		assertEquals(f.getPath(), get(params[1], "value"));
	}

	@Test
	void updatesADisabledConnectionOnly() throws Exception {
		File f = newFolder();
		create("update:c", f.getPath(), "7");
		invoke("pub.art.connection:enableConnection", "connectionAlias", "update:c");
		IData maxFiles9 = IDataFactory.create(new Object[][] { { "maxFiles", "9" } });
		// An enabled connection cannot be updated, so the first attempt fails.
		Exception enabled = assertThrows(Exception.class, () -> invoke("pub.art.connection:updateConnectionNode",
				"connectionAlias", "update:c", "connectionSettings", maxFiles9));
		assertTrue(enabled.getMessage().contains("[ART.118.5064]"), enabled.getMessage());
		invoke("pub.art.connection:disableConnection", "connectionAlias", "update:c");
		// Only maxFiles is given; the folder is still the old one afterwards, so the update merges
		// with the saved settings.
		invoke("pub.art.connection:updateConnectionNode", "connectionAlias", "update:c", "connectionSettings", maxFiles9);
		assertEquals("9", get(settings("update:c"), "maxFiles"));
		assertEquals(f.getPath(), get(settings("update:c"), "folder"));
	}

	@Test
	void deletesADisabledConnection() throws Exception {
		create("delete:c", newFolder().getPath(), "7");
		invoke("pub.art.connection:enableConnection", "connectionAlias", "delete:c");
		Exception enabled = assertThrows(Exception.class,
				() -> invoke("pub.art.connection:deleteConnectionNode", "connectionAlias", "delete:c"));
		assertTrue(enabled.getMessage().contains("[ART.118.5065]"), enabled.getMessage());
		invoke("pub.art.connection:disableConnection", "connectionAlias", "delete:c");
		invoke("wm.art.admin:deleteConnectionData", "connectionAlias", "delete:c");
		assertFalse(new File(home, "packages/WmFolderAdapter/ns/delete/c").exists());
		assertThrows(Exception.class, () -> state("delete:c"));
	}

	@Test
	void enablesShutsDownAndDisables() throws Exception {
		create("state:c", newFolder().getPath(), "7");
		invoke("wm.art.ns:setConnectionState", "connectionAlias", "state:c", "connectionState", "enabled");
		assertEquals("enabled", state("state:c"));
		invoke("wm.art.ns:setConnectionState", "connectionAlias", "state:c", "connectionState", "shuttingdown");
		assertEquals("shuttingdown", state("state:c"));
		invoke("wm.art.ns:setConnectionState", "connectionAlias", "state:c", "connectionState", "disabled");
		assertEquals("disabled", state("state:c"));
		// Disabling a connection that is already disabled is an error.
		Exception twice = assertThrows(Exception.class, () -> invoke("pub.art.connection:disableConnection",
				"connectionAlias", "state:c"));
		assertTrue(twice.getMessage().contains("[ART.118.5029]"), twice.getMessage());
	}

	@Test
	void enableRetriesThenFailsAndKeepsTheConnectionDisabledWhenItCannotConnect() throws Exception {
		// A retry count of 1 gives 2 attempts in all, with no wait between them because the
		// backoff is 0.
		save("state", "gone", ".CPROP.folder", new File(home, "no-such-folder").getPath(), ".CPROP.maxFiles", "7",
				".CMGRPROP.startupRetryCount", "1", ".CMGRPROP.startupBackoffSecs", "0");
		Exception e = assertThrows(Exception.class,
				() -> invoke("pub.art.connection:enableConnection", "connectionAlias", "state:gone"));
		assertTrue(e.getMessage().contains("[ART.118.5063] Unable to create connection state:gone after 2 attempts"),
				e.getMessage());
		IData s = invoke("wm.art.ns:getConnectionState", "aliasName", "state:gone");
		// The failed enable leaves the connection disabled with an error flag set.
		assertEquals("disabled", get(s, "connectionState"));
		assertEquals("true", get(s, "hasError"));
	}

	@Test
	void poolStatisticsMoveWhenAConnectionIsTaken() throws Exception {
		save("stats", "c", ".CPROP.folder", newFolder().getPath(), ".CPROP.maxFiles", "10");
		invoke("pub.art.connection:enableConnection", "connectionAlias", "stats:c");
		IData q = invoke("pub.art.connection:queryConnectionState", "connectionAlias", "stats:c");
		assertEquals("enabled", get(q, "connectionState"));
		ConnectionResource resource = ConnectionDataNodeManager.getConnectionDataNode("stats:c").getConnectionResource();
		// The pool starts empty (minimum 0), so the first take creates a connection: one busy, one
		// miss.
		Connection c = resource.createConnection();
		IData busy = stats("stats:c");
		assertEquals("1", get(busy, "BusyConnections"));
		assertEquals("1", get(busy, "TotalMisses"));
		c.close();
		// The closed connection went back to the pool, so the next take reuses it: one hit, then
		// it is free again after close.
		resource.createConnection().close();
		IData free = stats("stats:c");
		assertEquals("1", get(free, "FreeConnections"));
		assertEquals("0", get(free, "BusyConnections"));
		assertEquals("1", get(free, "TotalHits"));
		IData detail = (IData) value(invoke("wm.art.ns:getConnectionStatistics", "aliasName", "stats:c"), "connectionStatistics");
		// Only one physical connection was ever made, under the maximum of 2 from save's pool
		// settings.
		assertEquals("1", get(detail, "TotalConnections"));
		assertEquals("2", get((IData) value(detail, "PoolProperties"), "maximumPoolSize"));
	}

	static IData stats(String alias) throws Exception {
		// The pool counters of a connection, read by alias through the public service.
		return (IData) value(invoke("pub.art.connection:getConnectionStatistics", "aliasName", alias), "connectionStatistics");
	}

	@Test
	void encodesStringParametersForHtml() throws Exception {
		IData[] params = {
				IDataFactory.create(new Object[][] { { "parameterType", "java.lang.String" }, { "value", "<a & \"b\">" } }),
				IDataFactory.create(new Object[][] { { "parameterType", "int" }, { "value", "<1>" } }) };
		// The service edits the given parameter documents in place; only String-typed values are
		// HTML-encoded, so the int value stays "<1>".
		invoke("wm.art.admin:htmlEncodeConnProps", "parameters", params);
		assertEquals("&lt;a &amp; &quot;b&quot;&gt;", get(params[0], "value"));
		assertEquals("<1>", get(params[1], "value"));
	}
}
