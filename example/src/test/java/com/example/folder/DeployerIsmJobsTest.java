package com.example.folder;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;

/** J52 the deployer asset handler, J53 the ISM monitoring view, through the start's host services. */
class DeployerIsmJobsTest extends ArtTestSupport {

	private static String connection(String alias, File folder) throws Exception {
		return console("pub.art.connection:createConnectionNode connectionAlias=" + alias
				+ " packageName=WmFolderAdapter adapterTypeName=FolderAdapter"
				+ " connectionFactoryType=com.example.folder.FolderConnectionFactory"
				+ " connectionSettings/folder=\"" + folder + "\" connectionSettings/maxFiles=50");
	}

	@Test
	void connectionIsExtractedDeployedBackChangedAndDeleted() throws Exception {
		File f1 = newFolder(), f2 = newFolder();
		connection("dep:conn", f1);
		String out = console("wm.server.deployer:extract name=dep:conn");
		assertTrue(out.contains("type = artconnection") && out.contains("value = " + f1)
				&& out.contains("name = art.deployment.state\n    value = disable"), out);

		out = console("wm.server.deployer:deploy name=dep:conn properties/folder=\"" + f2 + "\" properties/art.deployment.state=enable",
				"pub.art.connection:queryConnectionState connectionAlias=dep:conn",
				"wm.art.admin:getConnectionData connectionAlias=dep:conn");
		assertTrue(out.contains("messages = (empty list)") && out.contains("connectionState = enabled"), out);
		assertTrue(out.substring(out.indexOf("nodeType")).contains("value = " + f2), out);

		out = console("wm.server.deployer:deploy name=dep:conn",
				"wm.server.deployer:delete name=dep:conn type=artconnection",
				"pub.art.connection:listAdapterConnections adapterTypeName=FolderAdapter");
		assertTrue(out.contains("DELETE: Deleted asset dep:conn.") && !out.contains("connectionAlias = dep:conn\n  "), out);
	}

	private static String pollingNotification(String name, String alias) throws Exception {
		return console("wm.art.ns:createNotification nodeName=" + name + " packageName=WmFolderAdapter"
				+ " notificationClassName=com.example.folder.FolderPollingNotification adapterTypeName=FolderAdapter"
				+ " connDataNodeName=" + alias + " publishableDocumentName=doc",
				"wm.art.admin:setNotificationSchedule notificationNodeName=" + name + " notificationInterval=10",
				"wm.art.admin:setNotificationStatus notificationNodeName=" + name + " action=enableNotification");
	}

	@Test
	void pollingNotificationIsDeployedBackWithItsNewScheduleAndDeleted() throws Exception {
		connection("dep:pconn", newFolder());
		console("pub.art.connection:enableConnection connectionAlias=dep:pconn");
		pollingNotification("dep:poll", "dep:pconn");
		String out = console("wm.server.deployer:extract name=dep:poll");
		assertTrue(out.contains("type = artpollingnotification") && out.contains("name = notificationInterval\n    value = 10")
				&& out.contains("references[0] = dep:pconn"), out);

		out = console("wm.server.deployer:deploy name=dep:poll properties/notificationInterval=30",
				"wm.art.admin:retrievePollingNotificationData notificationNodeName=dep:poll",
				"wm.server.deployer:delete name=dep:poll type=artpollingnotification",
				"wm.art.ns:queryNotifications");
		assertTrue(out.contains("notificationEnabled = no\n  notificationInterval = 30"), out);
		assertTrue(out.contains("DELETE: Deleted asset dep:poll.") && out.contains("notificationNameList = (empty list)"), out);
	}

	@Test
	void ismViewListsTheNodesWithTheirState() throws Exception {
		connection("ism:conn", newFolder());
		console("pub.art.connection:enableConnection connectionAlias=ism:conn");
		String out = console("wm.server.ism:view");
		assertTrue(out.contains("connections[0]\n  name = ism:conn\n  adapterType = FolderAdapter"), out);
		assertTrue(out.contains("  enabled = true\n") && out.contains("  productVendor = Example\n")
				&& out.contains("  totalConnections = 1\n"), out);
	}

	@Test
	void unknownAssetGetsTheHandlersReportMessage() throws Exception {
		String out = console("wm.server.deployer:extract name=dep:none",
				"wm.server.deployer:delete name=dep:none type=artlistener",
				"wm.server.deployer:delete name=dep:none type=other");
		assertTrue(out.contains("messages[0] = WARNING: Asset dep:none is not in the namespace."), out);
		assertTrue(out.contains("messages[0] = DELETE: Asset dep:none does not exist. [dep:none, artlistener]"), out);
		assertTrue(out.contains("error: com.wm.app.b2b.server.ServiceException: delete: no asset handler for type other"), out);
	}
}
