/*
 * Drives the deployer's extract, deploy and delete services for connections, polling notifications
 * and listeners with their notifications, and reads the ISM monitoring view. Everything goes
 * through console, which runs a series of service command lines and returns their printed output
 * in one string. The helpers must run in order: the connection first, then the notifications and
 * listeners that name its alias. The assertions match exact printed text, including newlines and
 * indentation, so a change in field order or layout breaks them.
 */
package com.example.folder;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The deployer asset handler and the ISM monitoring view, through the start's host services. */
class DeployerIsmJobsTest extends ArtTestSupport {

	/** An enabled example connection on a new folder. */
	private static String connection(String alias) throws Exception {
		// The node is created and then enabled in a second command of the same call. The folder
		// path is wrapped in quotes in the command line.
		return console("pub.art.connection:createConnectionNode connectionAlias=" + alias
				+ " packageName=WmFolderAdapter adapterTypeName=FolderAdapter"
				+ " connectionFactoryType=com.example.folder.FolderConnectionFactory"
				+ " connectionSettings/folder=\"" + newFolder() + "\" connectionSettings/maxFiles=50",
				"pub.art.connection:enableConnection connectionAlias=" + alias);
	}

	/** An enabled polling notification every 10 seconds. */
	private static String pollingNotification(String name, String alias) throws Exception {
		// The notification names the connection alias, so the connection must already exist. The
		// schedule is set before the status command enables it.
		return console("wm.art.ns:createNotification nodeName=" + name + " packageName=WmFolderAdapter"
				+ " notificationClassName=com.example.folder.FolderPollingNotification adapterTypeName=FolderAdapter"
				+ " connDataNodeName=" + alias + " publishableDocumentName=doc",
				"wm.art.admin:setNotificationSchedule notificationNodeName=" + name + " notificationInterval=10",
				"wm.art.admin:setNotificationStatus notificationNodeName=" + name + " action=enableNotification");
	}

	/** A disabled listener with inbox "in1" and its disabled asynchronous notification name + "N". */
	private static String listener(String name, String alias) throws Exception {
		// The document name is built from the listener name with ':' changed to '_': "dep:lis"
		// gives "docdep_lis". The notification "dep:lisN" is tied to its listener through
		// listenerNodeName.
		return console("wm.art.ns:createListener listenerNodeName=" + name + " packageName=WmFolderAdapter"
				+ " listenerTypeName=com.example.folder.FolderListener adapterTypeName=FolderAdapter"
				+ " connDataNodeName=" + alias + " listenerProperties/inbox=in1",
				"wm.art.ns:createListenerNotification nodeName=" + name + "N packageName=WmFolderAdapter"
				+ " notificationClassName=com.example.folder.FolderListenerNotification adapterTypeName=FolderAdapter"
				+ " listenerNodeName=" + name + " asyncCommunication=true publishableDocumentName=doc" + name.replace(':', '_'));
	}

	@Test
	void connectionIsExtractedDeployedBackChangedAndDeleted() throws Exception {
		connection("dep:conn");
		String f2 = newFolder().toString();
		String out = console("wm.server.deployer:extract name=dep:conn");
		// The extracted folder value must begin with home, because newFolder creates its folders
		// under it. The state property is reported as disable.
		assertTrue(out.contains("type = artconnection") && out.contains("name = folder\n    value = " + home)
				&& out.contains("name = art.deployment.state\n    value = disable"), out);

		// Deploying with property overrides points the connection at f2 and enables it. The query
		// and getConnectionData commands in the same call print the result.
		out = console("wm.server.deployer:deploy name=dep:conn properties/folder=\"" + f2 + "\" properties/art.deployment.state=enable",
				"pub.art.connection:queryConnectionState connectionAlias=dep:conn",
				"wm.art.admin:getConnectionData connectionAlias=dep:conn");
		assertTrue(out.contains("messages = (empty list)") && out.contains("connectionState = enabled"), out);
		// Only the text from "nodeType" onward is searched, so f2 has to be found in the
		// connection data that getConnectionData prints.
		assertTrue(out.substring(out.indexOf("nodeType")).contains("value = " + f2), out);

		// A deploy without properties is followed by the delete. The trailing newline and indent
		// narrow the negative match to an entry of the connection list.
		out = console("wm.server.deployer:deploy name=dep:conn",
				"wm.server.deployer:delete name=dep:conn type=artconnection",
				"pub.art.connection:listAdapterConnections adapterTypeName=FolderAdapter");
		assertTrue(out.contains("DELETE: Deleted asset dep:conn.") && !out.contains("connectionAlias = dep:conn\n  "), out);
	}

	@Test
	void pollingNotificationIsDeployedBackWithItsNewScheduleAndDeleted() throws Exception {
		connection("dep:pconn");
		pollingNotification("dep:poll", "dep:pconn");
		String out = console("wm.server.deployer:extract name=dep:poll");
		// The interval of 10 comes from pollingNotification's schedule. The reference to dep:pconn
		// records the connection the notification depends on.
		assertTrue(out.contains("type = artpollingnotification") && out.contains("name = notificationInterval\n    value = 10")
				&& out.contains("references[0] = dep:pconn"), out);

		// The redeploy overrides only the interval and gives no art.deployment.state.
		out = console("wm.server.deployer:deploy name=dep:poll properties/notificationInterval=30",
				"wm.art.admin:retrievePollingNotificationData notificationNodeName=dep:poll",
				"wm.server.deployer:delete name=dep:poll type=artpollingnotification",
				"wm.art.ns:queryNotifications");
		// Checked in retrievePollingNotificationData's output: the notification is now disabled
		// and runs every 30 seconds.
		assertTrue(out.contains("notificationEnabled = no\n  notificationInterval = 30"), out);
		// The "] = dep:poll" pattern matches an array entry in queryNotifications' output, so the
		// deleted notification must be absent from that list.
		assertTrue(out.contains("DELETE: Deleted asset dep:poll.") && !out.contains("] = dep:poll\n"), out);
	}

	@Test
	void listenerAndItsNotificationAreDeployedBackEnabledAndDeleted() throws Exception {
		connection("dep:lconn");
		listener("dep:lis", "dep:lconn");
		String out = console("wm.server.deployer:extract name=dep:lis");
		// The helper never sets retryLimit, so the value 5 comes from the listener's defaults. The
		// componentName entry shows that the listener's notification is part of its extracted
		// data.
		assertTrue(out.contains("type = artlistener") && out.contains("name = inbox\n    value = in1")
				&& out.contains("name = retryLimit\n    value = 5") && out.contains("componentName = dep:lisN"), out);

		// The listener is deployed before its notification, and both are enabled through
		// art.deployment.state.
		out = console("wm.server.deployer:deploy name=dep:lis properties/inbox=in2 properties/art.deployment.state=enable",
				"wm.server.deployer:deploy name=dep:lisN properties/art.deployment.state=enable",
				"wm.art.ns:queryListenerProperties nodeName=dep:lis",
				"pub.art.notification:queryListenerNotificationState notificationName=dep:lisN");
		assertTrue(out.contains("listenerEnabled = true") && out.contains("listenerProperties\n  inbox = in2")
				&& out.contains("notificationState = enabled"), out);

		// deployed again as disabled (the default state), the listener is disabled, updated and enabled again no more
		out = console("wm.server.deployer:deploy name=dep:lisN", "wm.server.deployer:deploy name=dep:lis properties/inbox=in3",
				"pub.art.listener:queryListenerState listenerName=dep:lis",
				"wm.server.deployer:delete name=dep:lisN type=artlistenernotification",
				"wm.server.deployer:delete name=dep:lis type=artlistener", "wm.art.ns:queryListenerProperties nodeName=dep:lis");
		// The final query runs after the delete, so it must report that the listener no longer
		// exists.
		assertTrue(out.contains("listenerState = disabled") && out.contains("Deleted asset dep:lisN.")
				&& out.contains("Deleted asset dep:lis.") && out.contains("Listener dep:lis does not exist."), out);
	}

	@Test
	void ismViewListsTheNodesWithTheirState() throws Exception {
		connection("ism:conn");
		// The adapter service is only needed so that the view has a service node to list with its
		// connection name.
		console("wm.art.ns:createAdapterService serviceName=ism:list packageName=WmFolderAdapter adapterName=ism:conn"
				+ " templateName=com.example.folder.FolderService templateProperties/action=list");
		pollingNotification("ism:poll", "ism:conn");
		listener("ism:lis", "ism:conn");
		String out = console("wm.server.ism:view");
		// The connection's whole block is matched as a single string, so its fields must print
		// alphabetically with these exact values: one connection in the pool, and nothing busy.
		assertTrue(out.contains("\n  name = ism:conn\n  adapterType = FolderAdapter\n  busyConnections = 0\n  completionCount = 0\n"
				+ "  enabled = true\n  failureCount = 0\n  freeConnections = 1\n  productPatchLevel = 0\n"
				+ "  productResourceName = FolderAdapter\n  productVendor = Example\n  productVersion = 1.0\n  totalConnections = 1\n"), out);
		assertTrue(out.contains("\n  name = ism:list\n  adapterType = FolderAdapter\n  connectionName = ism:conn\n"), out);
		assertTrue(out.contains("\n  name = ism:poll\n  adapterType = FolderAdapter\n  enabled = true\n"), out);
		// The listener and its notification were never enabled, so the view shows both as
		// disabled. The notification's entry also names its listener.
		assertTrue(out.contains("\n  name = ism:lisN\n  adapterType = FolderAdapter\n  enabled = false\n  listenerName = ism:lis\n"), out);
		assertTrue(out.contains("\n  name = ism:lis\n  adapterType = FolderAdapter\n  connectionName = ism:conn\n  enabled = false\n"), out);
	}

	@Test
	void unknownAssetGetsTheHandlersReportMessage() throws Exception {
		// Four failing commands run in one console call. console keeps going after an error, so
		// all four results appear in the same output.
		String out = console("wm.server.deployer:extract name=dep:none",
				"wm.server.deployer:delete name=dep:none type=artlistener",
				"wm.server.deployer:deploy name=dep:none",
				"wm.server.deployer:delete name=dep:none type=other");
		// Extract of an unknown asset does not throw. It answers with a warning message.
		assertTrue(out.contains("messages[0] = WARNING: Asset dep:none is not in the namespace."), out);
		assertTrue(out.contains("messages[0] = DELETE: Asset dep:none does not exist. [dep:none, artlistener]"), out);
		// Deploy and delete with an unknown type fail with a ServiceException. console prints it
		// as an error line.
		assertTrue(out.contains("error: com.wm.app.b2b.server.ServiceException: deploy: asset dep:none does not exist"), out);
		assertTrue(out.contains("error: com.wm.app.b2b.server.ServiceException: delete: no asset handler for type other"), out);
	}
}
