/*
 * Checks what the runtime's start leaves behind and how the adapter-type registry and its error
 * reporting behave, all through the services of the shared test server. Because tests share that
 * server, any test that shuts the adapter down starts it again before it ends, so the registry is
 * the same for the tests that follow. The registry is checked through several overlapping
 * services, such as retrieveAdapterTypeList, retrieveAdapterTypeData, listRegisteredAdapters and
 * the deployment services. Their outputs must agree on the adapter's name, display name, vendor
 * and connection factory type. Error tests match the runtime's message text or error key.
 */
package com.example.folder;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.junit.jupiter.api.Test;

import com.wm.adk.error.LocalizableException;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.b2b.server.jca.transactions.WmTransactionManager;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.pkg.art.AdapterRuntimeGlobals;
import com.wm.pkg.art.error.MultiReasonException;
import com.wm.util.Values;

/** The runtime's start, the adapter-type registry with the example adapter, and error reporting (the package unload is in ConnectionLifecycleTest). */
class AdapterTypeJobsTest extends ArtTestSupport {

	/**
	 * The connection factory class name as a string, which is the form createConnectionNode's
	 * connectionFactoryType takes.
	 */
	private static final String FACTORY = "com.example.folder.FolderConnectionFactory";

	/**
	 * Casts a document-list value out of an output document.
	 */
	private static IData[] docs(IData d, String key) {
		return (IData[]) value(d, key);
	}

	@Test
	void startupMadeTheTransactionManagerOnceOnly() throws Exception {
		assertTrue(AdapterRuntimeGlobals.getTransactionManager() instanceof WmTransactionManager);
		// The globals were already set up at start, so calling initializeGlobals again must fail
		// instead of making a second transaction manager.
		ServiceException e = assertThrows(ServiceException.class, () -> invoke("wm.art:initializeGlobals"));
		assertEquals("[ART.114.5] Errors occurred while starting the adapter runtime.", e.getMessage());
		// The cause gathers its reasons in a document; the "reason" entry holds the localizable
		// exception whose error key is checked.
		Object reason = value(((MultiReasonException) e.getCause()).getReasons(), "reason");
		assertEquals("114.6", ((LocalizableException) reason).getErrorKey());
	}

	@Test
	void startupRegisteredTheExampleAdapter() throws Exception {
		IData[] types = docs(invoke("wm.art.admin:retrieveAdapterTypeList"), "adapterTypes");
		// Only the example adapter is registered, so the list has exactly one entry.
		assertEquals(1, types.length);
		assertEquals("FolderAdapter", get(types[0], "adapterName"));
		assertEquals("Example", get(types[0], "vendorName"));
		assertEquals("Folder Adapter", get(types[0], "displayName"));
		assertEquals("An example adapter over a local folder", get(types[0], "description"));
		assertEquals("1.0", get(types[0], "adapterVersion"));
		assertEquals("1.0", get(types[0], "jcaSpecVersion"));
	}

	@Test
	void shutdownUnregistersTheAdapterAndStartupRegistersItAgain() throws Exception {
		// After shutdown the deployment list is empty; startup must run afterwards so later tests
		// find the adapter registered.
		invoke("folder.adapter:shutdown");
		assertEquals(0, ((String[]) value(invoke("wm.art.adapter.deployment:getAdapterTypeList"), "AdapterTypeList")).length);
		invoke("folder.adapter:startup");
		assertArrayEquals(new String[] { "FolderAdapter" },
				(String[]) value(invoke("wm.art.adapter.deployment:getAdapterTypeList"), "AdapterTypeList"));
	}

	@Test
	void theAdminMenuHasATabForEachFeatureOfTheAdapter() throws Exception {
		IData menu = invoke("wm.art.adapter.deployment:getMenu", "name", "FolderAdapter");
		assertEquals("Folder Adapter", get(menu, "text"));
		assertEquals("/WmART/ListResources.dsp?adapterTypeName=FolderAdapter&dspName=.LISTRESOURCES", get(menu, "url"));
		Values[] tabs = (Values[]) value(menu, "tabs");
		String names = "";
		// Joins the tab names in their order, so the assertion checks both which tabs there are
		// and their order.
		for (Values tab : tabs) names += tab.getString("name") + ";";
		assertEquals("Connections;Polling Notifications;Listeners;Listener Notifications;About;", names);
	}

	@Test
	void theRegistryDescribesTheAdapterAndItsConnectionType() throws Exception {
		IData data = invoke("wm.art.admin:retrieveAdapterTypeData", "adapterTypeName", "FolderAdapter");
		assertEquals("Folder Adapter", get(data, "displayName"));
		assertEquals("Example", get(data, "vendorName"));
		IData[] registered = docs(invoke("wm.art.admin:listRegisteredAdapters"), "registeredAdapterList");
		assertEquals("FolderAdapter", get(registered[0], "adapterTypeName"));
		assertEquals("Folder Adapter", get(registered[0], "adapterDisplayName"));
		IData[] mcf = docs(invoke("wm.art.admin:retrieveMgdConnFactoryTypes", "adapterTypeName", "FolderAdapter"), "mgdConnTypes");
		assertEquals(FACTORY, get(mcf[0], "connectionFactoryType"));
		assertEquals("Folder connection", get(mcf[0], "mgdConnFactoryDisplay"));
		assertEquals("A connection to a local folder", get(mcf[0], "mgdConnFactoryDesc"));
		IData types = invoke("wm.art.adapter.deployment:getManagedConnectionFactoryTypes", "adapterType", "FolderAdapter");
		// A missing count reads as the default 0 and fails the check, so the value must be present
		// and equal to one.
		assertEquals(1, IDataUtil.getInt(types.getCursor(), "NumberOfManagedConnectionFactories", 0));
		assertNotNull((IData) value(invoke("wm.art.adapter.deployment:getAllAdapterTypes", "resultFormat", "IData"), "AdapterTypes"));
	}

	@Test
	void onlineHelpAndWritablePackages() throws Exception {
		assertEquals("https://example.com/folder-adapter/about.html",
				get(invoke("wm.art.admin:getOnlineHelp", "adapterTypeName", "FolderAdapter"), "helpsys"));
		// Exactly one package is writable, the adapter's own.
		Values[] pkgs = (Values[]) value(invoke("wm.art.admin:getWritablePackages"), "availablePackages");
		assertEquals(1, pkgs.length);
		assertEquals("WmFolderAdapter", pkgs[0].getString("name"));
	}

	@Test
	void aNodeKeepsTheDetailOfItsLastError() throws Exception {
		// The path sits under the server home but is never created, so enabling the connection
		// cannot succeed.
		String missing = new File(home, "no-such-folder").getPath();
		invoke("pub.art.connection:createConnectionNode", "connectionAlias", "j54.conn:c", "packageName", "WmFolderAdapter",
				"adapterTypeName", "FolderAdapter", "connectionFactoryType", FACTORY,
				"connectionSettings", settings(new File(missing)));
		ServiceException e = assertThrows(ServiceException.class,
				() -> invoke("pub.art.connection:enableConnection", "connectionAlias", "j54.conn:c"));
		assertTrue(e.getMessage().startsWith("[ART.118.5042] Unable to enable connection j54.conn:c."), e.getMessage());
		// The node keeps the cause of its failed enable, which can be read later by node name.
		IData detail = (IData) value(invoke("wm.art.ns:getArtNodeErrorDetail", "nodeName", "j54.conn:c"), "errorDetail");
		assertEquals("118.5063", get(detail, "errorCode"));
		// The reason carries the adapter's own message with the folder's absolute path, even
		// though the settings gave the path as built under home.
		assertEquals("[ADA.500.FolderAdapter.NOFOLDER] The folder " + new File(missing).getAbsolutePath() + " does not exist", get(detail, "reason"));
	}

	@Test
	void lookingUpAnUnregisteredAdapterTypeAnswersWithTheRuntimesMessage() throws Exception {
		// Both lookups of an adapter type that is not registered fail with the runtime's own
		// message and key.
		ServiceException help = assertThrows(ServiceException.class, () -> invoke("wm.art.admin:getOnlineHelp", "adapterTypeName", "Nope"));
		assertTrue(help.getMessage().startsWith("[ART.114.20] Unable to get the online help of adapter type Nope."), help.getMessage());
		ServiceException menu = assertThrows(ServiceException.class, () -> invoke("wm.art.adapter.deployment:getMenu", "name", "Nope"));
		assertTrue(menu.getMessage().startsWith("[ART.114.9] Unable to register adapter type Nope."), menu.getMessage());
	}

	@Test
	void registeringAndUnregisteringNeedAWmAdapter() throws Exception {
		// The adapter input must be a WmAdapter; a String is rejected, and a missing input is
		// rejected with a different key.
		assertEquals("[ART.114.12] Unable to register the adapter type: the object of class java.lang.String given as adapter is not a WmAdapter.",
				assertThrows(ServiceException.class, () -> invoke("wm.art.adapter.deployment:registerAdapterType", "adapter", "x")).getMessage());
		assertEquals("[ART.114.14] Unable to unregister the adapter type: the input adapter is missing.",
				assertThrows(ServiceException.class, () -> invoke("wm.art.adapter.deployment:unregisterAdapterType")).getMessage());
	}

	@Test
	void registeringFindsTheUpdatesInstalledInTheAdaptersPackage() throws Exception {
		File updates = new File(home, "packages/WmFolderAdapter/config/updates");
		// Installs an update jar holding an update.cnf that names the update, in the package's
		// config/updates folder.
		updates.mkdirs();
		try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(updates, "Fix1.jar")))) {
			jar.putNextEntry(new ZipEntry("update.cnf"));
			jar.write("updateName=FolderAdapter_1.0_Fix1\n".getBytes(StandardCharsets.UTF_8));
		}
		// Registration reads the updates when the adapter starts, so the adapter is shut down and
		// started again to pick up the new jar.
		invoke("folder.adapter:shutdown");
		invoke("folder.adapter:startup");
		IData data = invoke("wm.art.admin:retrieveAdapterTypeData", "adapterTypeName", "FolderAdapter");
		assertArrayEquals(new String[] { "FolderAdapter_1.0_Fix1" }, (String[]) value(data, "installedUpdates"));
	}

	/**
	 * Connection settings holding only the folder path.
	 */
	private static IData settings(File folder) {
		return IDataFactory.create(new Object[][] { { "folder", folder.getPath() } });
	}
}
