/*
 * Builds and applies deployment settings for adapter services, connections, listeners and
 * notifications. On export, extract turns each adapter asset into a component config tagged with
 * one of five implementation type strings and adds the node's dependencies as references. For
 * connections, listeners and notifications it also adds a state property that defaults to disable,
 * plus settings taken from the node. After deployment, postDeploy sorts the components by the same
 * type strings and, for each connection, listener and notification, disables it if active, writes
 * exported settings back where that kind has them, and re-enables it only when its state property
 * says enable. deleteAsset, getAssetReferences and getARTAssetType rely on the same type strings,
 * so they must stay in step with extract.
 */
package com.wm.pkg.art.assets.deployer;

import com.softwareag.is.metadata.assets.Asset;
import com.softwareag.is.metadata.assets.AssetFactory;
import com.softwareag.is.metadata.assets.ns.AdapterConnectionAsset;
import com.softwareag.is.metadata.assets.ns.AdapterListenerAsset;
import com.softwareag.is.metadata.assets.ns.AdapterNotificationAsset;
import com.softwareag.is.metadata.assets.ns.AdapterServiceAsset;
import com.softwareag.util.IDataMap;
import com.webmethods.deployer.common.acdl.AcdlReportMessage;
import com.wm.adk.cci.record.RecordEntry;
import com.wm.adk.cci.record.RecordEntrySetIterator;
import com.wm.app.b2b.server.OutboundPasswordManager;
import com.wm.app.b2b.server.PackageManager;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.deployer.DeployerException;
import com.wm.app.b2b.server.deployer.config.ComponentConfig;
import com.wm.app.b2b.server.deployer.config.ComponentConfigFactory;
import com.wm.app.b2b.server.deployer.config.CompositeConfig;
import com.wm.app.b2b.server.deployer.config.PropertyConfig;
import com.wm.app.b2b.server.deployer.handlers.AbstractAssetHandler;
import com.wm.app.b2b.server.deployer.utils.DeployerUtils;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSReference;
import com.wm.pkg.art.ns.ConnectionDataNode;
import com.wm.pkg.art.ns.ListenerNode;
import com.wm.pkg.art.ns.NotificationNode;
import com.wm.pkg.art.util.StringUtil;
import com.wm.util.security.WmSecureString;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/** 
 * 1. Export --> create components from the asset object
 * 2. Export --> include properties
 * 3. Post-deploy --> disable, update, enable if requested
 */
public class ARTAssetHandler extends AbstractAssetHandler {

	/**
	 * Accepts an asset only when its implementation type appears in IMPL_TYPES_ART; see
	 * isSupportedImplementation.
	 */
	@Override
	protected boolean addAsset(String implementationType) {

		return isSupportedImplementation(implementationType);

	}

	/**
	 * Picks a builder by the asset's class. Returns null when the asset matches none of the four
	 * classes, or when a builder throws. In that case the exception message is added to the report
	 * as an ERROR carrying the asset's name and type, and no exception reaches the caller.
	 */
	@Override
	public ComponentConfig extract(Asset asset, List<AcdlReportMessage> acdlReportMessage) throws DeployerException {

		ComponentConfig componentConfig = null;
		try {

			if (asset instanceof AdapterServiceAsset) {

				componentConfig = createServiceComponentConfig((AdapterServiceAsset) asset);
			} else if (asset instanceof AdapterConnectionAsset) {

				componentConfig = createConnectionComponentConfig((AdapterConnectionAsset) asset);

			} else if (asset instanceof AdapterNotificationAsset) {

				componentConfig = createNotificationComponentConfig((AdapterNotificationAsset) asset);
			} else if (asset instanceof AdapterListenerAsset) {

				componentConfig = createListenerComponentConfig((AdapterListenerAsset) asset);
			}

		} catch (Exception e) {

			AcdlReportMessage message = new AcdlReportMessage(AcdlReportMessage.MessageType.ERROR, e.getMessage(),
					asset.getName(), asset.getType().toString());
			acdlReportMessage.add(message);
		}

		return componentConfig;

	}

	/**
	 * Services get only their dependency references, with no state or settings properties.
	 */
	private ComponentConfig createServiceComponentConfig(AdapterServiceAsset asset) {

		// create the service component config
		ComponentConfig serviceCfg = ComponentConfigFactory.initComponentConfig(asset, "artservice");

		includeDependencies(asset.getNode(), serviceCfg);
		return serviceCfg;
	}

	private ComponentConfig createConnectionComponentConfig(AdapterConnectionAsset asset) throws Exception {

		// create the connection component config
		ComponentConfig connectionCfg = ComponentConfigFactory.initComponentConfig(asset, "artconnection");
		NSNode node = asset.getNode();

		// When the node is missing or is not a ConnectionDataNode, the config is returned with
		// neither references nor properties.
		if (node != null && node instanceof ConnectionDataNode) {

			includeDependencies(asset.getNode(), connectionCfg);
			includeProperties((ConnectionDataNode) node, connectionCfg);

		}

		return connectionCfg;

	}

	/**
	 * The state property goes in first, defaulting to disable. It is followed by one property per
	 * simple connection setting. When settings are written back, addPropertiesToIData skips the
	 * state entry.
	 */
	private void includeProperties(ConnectionDataNode nsNode, ComponentConfig componentConfig) throws Exception {

		// set state property - disabled as default
		PropertyConfig stateProperty = new PropertyConfig(ARTDeployerConfigConstants.ART_ASSET_STATE_PROPERTY[0][0],
				ARTDeployerConfigConstants.ASSET_STATES.DISABLE.toString(),
				ARTDeployerConfigConstants.ART_ASSET_STATE_PROPERTY[0][1]);
		componentConfig.addProperty(stateProperty);

		// set various other default properties
		List<PropertyConfig> cntProperties = convertIData2Properties((ConnectionDataNode) nsNode);
		componentConfig.addProperties(cntProperties);

	}

	/**
	 * Listener-based notifications carry only the state property. Polling ones also get one
	 * property per NOTIFICATION_PROPERTIES_ART row, read by key from the node's extended status.
	 */
	private void includeProperties(NotificationNode nsNode, ComponentConfig componentConfig,
			boolean bIsPollingNotfication) {

		// set state property - disabled as default
		PropertyConfig stateProperty = new PropertyConfig(ARTDeployerConfigConstants.ART_ASSET_STATE_PROPERTY[0][0],
				ARTDeployerConfigConstants.ASSET_STATES.DISABLE.toString(),
				ARTDeployerConfigConstants.ART_ASSET_STATE_PROPERTY[0][1]);
		componentConfig.addProperty(stateProperty);

		// set schedule properties
		if (bIsPollingNotfication) {
			IData extendedStatus = ((NotificationNode) nsNode).getExtendedStatus();
			List<PropertyConfig> listenerProperties = convertIData2Properties(extendedStatus,
					ARTDeployerConfigConstants.NOTIFICATION_PROPERTIES_ART);
			componentConfig.addProperties(listenerProperties);
		}

	}

	/**
	 * Properties are added in this order: the listener's own simple settings, then the state
	 * property, then the two retry settings. The retry settings use the names in the first two
	 * rows of LISTENER_PROPERTIES_ART, and their values are the node's retry count and retry
	 * interval as strings.
	 */
	private void includeProperties(ListenerNode nsNode, ComponentConfig componentConfig) throws Exception {

		// new listener properties
		List<PropertyConfig> listenerProperties = new LinkedList<PropertyConfig>();

		// set retry properties
		String[][] listenerRetryPropArray = ARTDeployerConfigConstants.LISTENER_PROPERTIES_ART;

		PropertyConfig retryMaxFailuresProp = new PropertyConfig(listenerRetryPropArray[0][0],
				nsNode.getRetryMaxFailures().toString(), listenerRetryPropArray[0][1]);
		PropertyConfig secondBetweenRetriesProp = new PropertyConfig(listenerRetryPropArray[1][0],
				nsNode.getSecondsBetweenRetries().toString(), listenerRetryPropArray[1][1]);

		// set state property - disable as default
		PropertyConfig stateProperty = new PropertyConfig(ARTDeployerConfigConstants.ART_ASSET_STATE_PROPERTY[0][0],
				ARTDeployerConfigConstants.ASSET_STATES.DISABLE.toString(),
				ARTDeployerConfigConstants.ART_ASSET_STATE_PROPERTY[0][1]);

		List<PropertyConfig> lstProperties = convertIData2Properties(nsNode);
		componentConfig.addProperties(lstProperties);
		componentConfig.addProperty(stateProperty);
		listenerProperties.add(retryMaxFailuresProp);
		listenerProperties.add(secondBetweenRetriesProp);

		componentConfig.addProperties(listenerProperties);

	}

	/**
	 * The node's polling flag chooses the implementation type, and that type later decides which
	 * disable, schedule and enable services postDeploy calls. A node that is not a
	 * NotificationNode yields null, which extract passes on unchanged.
	 */
	private ComponentConfig createNotificationComponentConfig(AdapterNotificationAsset asset) {

		NSNode node = asset.getNode();
		ComponentConfig notifCfg = null;
		if (node instanceof NotificationNode) {

			boolean bIsPollingNotification = ((NotificationNode) node).isPollingNotification();
			if (bIsPollingNotification) {
				notifCfg = ComponentConfigFactory.initComponentConfig(asset, "artpollingnotification");
			} else {
				notifCfg = ComponentConfigFactory.initComponentConfig(asset, "artlistenernotification");
			}

			includeDependencies(node, notifCfg);
			includeProperties((NotificationNode) node, notifCfg, bIsPollingNotification);

		}

		return notifCfg;
	}

	private ComponentConfig createListenerComponentConfig(AdapterListenerAsset asset) throws Exception {

		ComponentConfig listenerCfg = ComponentConfigFactory.initComponentConfig(asset, "artlistener");
		NSNode node = asset.getNode();

		// As with connections, a missing or mismatched node leaves the config with no references
		// or properties.
		if (node != null && node instanceof ListenerNode) {

			includeDependencies(asset.getNode(), listenerCfg);
			includeProperties((ListenerNode) node, listenerCfg);
		}

		return listenerCfg;
	}

	/**
	 * Groups the deployed components by implementation type string, then handles connections,
	 * listeners, polling notifications and listener notifications, in that order. Components whose
	 * type is not one of the five strings are not touched.
	 */
	@Override
	public void postDeploy(CompositeConfig config, List<AcdlReportMessage> acdlReportMessage) {

		List<ComponentConfig> adapterServices = new LinkedList<ComponentConfig>();
		List<ComponentConfig> adapterConnections = new LinkedList<ComponentConfig>();
		List<ComponentConfig> adapterListeners = new LinkedList<ComponentConfig>();
		List<ComponentConfig> adapterPollingNotifications = new LinkedList<ComponentConfig>();
		List<ComponentConfig> adapterListenerNotifications = new LinkedList<ComponentConfig>();

		List<ComponentConfig> lstComponents = config.getComponents();
		for (ComponentConfig componentConfig : lstComponents) {

			if ("artconnection".equals(componentConfig.getImplementation().getType())) {

				adapterConnections.add(componentConfig);

			} else if ("artlistener".equals(componentConfig.getImplementation().getType())) {

				adapterListeners.add(componentConfig);
			} else if ("artpollingnotification".equals(componentConfig.getImplementation().getType())) {

				adapterPollingNotifications.add(componentConfig);
			} else if ("artlistenernotification".equals(componentConfig.getImplementation().getType())) {

				adapterListenerNotifications.add(componentConfig);
			}

			else if ("artservice".equals(componentConfig.getImplementation().getType())) {

				adapterServices.add(componentConfig);
			}
		}

		varsubConnections(adapterConnections, acdlReportMessage);
		varsubListeners(adapterListeners, acdlReportMessage);
		varsubPollingNotifications(adapterPollingNotifications, acdlReportMessage);
		varsubListenersNotifications(adapterListenerNotifications, acdlReportMessage);
	}

	@Override
	public void preDeploy(CompositeConfig compositeConfig, List<AcdlReportMessage> acdlReportMessage) {
	}

	/**
	 * Listener notifications are only disabled and, when the state property says enable,
	 * re-enabled; no exported settings are written back for them. Each component has its own try,
	 * so a failure is reported as an ERROR without the asset name and the loop goes on to the next
	 * component.
	 */
	private void varsubListenersNotifications(List<ComponentConfig> listenersNotifications,
			List<AcdlReportMessage> acdlReportMessage) {

		for (ComponentConfig notificationCfg : listenersNotifications) {
			try {

				PropertyConfig property = notificationCfg.getProperty("art.deployment.state");

				// disable!
				IData input = IDataFactory.create();
				String notificationName = notificationCfg.getDisplayName();
				ValuesEmulator.put(input, "notificationName", notificationName);
				// disable first & than eneable!
				disableListenerNotification(input);

				// The comparison is against the enum's string form, so a state property holding
				// any other value leaves the notification disabled.
				if (ARTDeployerConfigConstants.ASSET_STATES.ENABLE.toString().equals(property.getValue())) {

					enableNotification(notificationName, false);
				}

			} catch (Exception e) {
				AcdlReportMessage message = new AcdlReportMessage(AcdlReportMessage.MessageType.ERROR,
						e.getMessage());
				acdlReportMessage.add(message);
			}

		}
	}

	/**
	 * Polling notifications go through three steps: disable, a schedule update through
	 * setNotificationSchedule, and an optional enable with the polling flag set.
	 */
	private void varsubPollingNotifications(List<ComponentConfig> pollingNotifications,
			List<AcdlReportMessage> acdlReportMessage) {

		for (ComponentConfig notificationCfg : pollingNotifications) {
			try {

				List<PropertyConfig> properties = notificationCfg.getProperties();
				PropertyConfig property = notificationCfg.getProperty("art.deployment.state");

				// disable!
				IData input = IDataFactory.create();
				String notificationName = notificationCfg.getDisplayName();
				// The name is stored under both notificationNodeName and notificationName in a
				// single input, and that input is reused for the state query, the disable call and
				// the schedule update.
				ValuesEmulator.put(input, "notificationNodeName", notificationName);
				ValuesEmulator.put(input, "notificationName", notificationName);
				// disable first & than eneable!
				disablePollingNotification(input);

				// update
				addPropertiesToIData(input, properties);
				Service.doInvoke("wm.art.admin", "setNotificationSchedule",input);

				
				if (ARTDeployerConfigConstants.ASSET_STATES.ENABLE.toString().equals(property.getValue())) {

					enableNotification(notificationName, true);
				}

			} catch (Exception e) {
				AcdlReportMessage message = new AcdlReportMessage(AcdlReportMessage.MessageType.ERROR,
						e.getMessage());
				acdlReportMessage.add(message);
			}

		}

	}

	/**
	 * Listeners go through disable, then updateListenerNode with the exported settings, then
	 * enableListener if the state property says enable.
	 */
	private void varsubListeners(List<ComponentConfig> adapterListeners, List<AcdlReportMessage> acdlReportMessage) {

		for (ComponentConfig listenerCfg : adapterListeners) {
			try {

				List<PropertyConfig> properties = listenerCfg.getProperties();
				PropertyConfig property = listenerCfg.getProperty("art.deployment.state");

				// disable!
				IData input = IDataFactory.create();
				String listenerName = listenerCfg.getDisplayName();
				ValuesEmulator.put(input, "listenerName", listenerName);
				// disable first & than eneable!
				disableListener(input);

				// update
				IData updateListenerSettings = IDataFactory.create();
				addPropertiesToIData(updateListenerSettings, properties);
				// connDataNodeName is taken out of the settings and passed at the top level as
				// connectionAlias. For example, exported properties connDataNodeName=a.b:conn and
				// foo=1 plus the state entry give an input of listenerName,
				// connectionAlias=a.b:conn and listenerSettings holding only foo=1.
				String connectionNodeName = ValuesEmulator.getString(updateListenerSettings, "connDataNodeName");
				ValuesEmulator.remove(updateListenerSettings, "connDataNodeName");
				ValuesEmulator.put(input, "connectionAlias", connectionNodeName);
				ValuesEmulator.put(input, "listenerSettings", updateListenerSettings);
				
				Service.doInvoke("wm.art.dev.listener", "updateListenerNode", input);
				if (ARTDeployerConfigConstants.ASSET_STATES.ENABLE.toString().equals(property.getValue())) {

					enableListener(listenerName);
				}

			} catch (Exception e) {
				AcdlReportMessage message = new AcdlReportMessage(AcdlReportMessage.MessageType.ERROR,
						e.getMessage());
				acdlReportMessage.add(message);
			}

		}

	}

	/**
	 * Connections go through disable, then updateConnectionNode with the settings nested under
	 * connectionSettings, then enableConnection if the state property says enable.
	 */
	private void varsubConnections(List<ComponentConfig> adapterConnections, List<AcdlReportMessage> acdlReportMessage) {

		for (ComponentConfig cntCfg : adapterConnections) {
			try {

				List<PropertyConfig> properties = cntCfg.getProperties();
				PropertyConfig property = cntCfg.getProperty("art.deployment.state");

				// disable!
				IData input = IDataFactory.create();
				String connectionAlias = cntCfg.getDisplayName();
				ValuesEmulator.put(input, "connectionAlias", connectionAlias);
				// disable first & than eneable!
				disableConnection(input);

				// update
				IData updateConnectionSettings = IDataFactory.create();
				ValuesEmulator.put(input, "connectionSettings", updateConnectionSettings);

				// The state entry is skipped here, so only real connection settings reach
				// updateConnectionNode. This includes secure values that were resolved to plain
				// form at export.
				addPropertiesToIData(updateConnectionSettings, properties);
				Service.doInvoke("wm.art.dev.connection", "updateConnectionNode", input);

				// enable if needed !
				if (ARTDeployerConfigConstants.ASSET_STATES.ENABLE.toString().equals(property.getValue())) {
					enableConnection(connectionAlias);
				}

			} catch (Exception e) {
				AcdlReportMessage message = new AcdlReportMessage(AcdlReportMessage.MessageType.ERROR,
						e.getMessage());
				acdlReportMessage.add(message);
			}

		}

	}

	/**
	 * Queries the current state first and calls disableConnection only when the state is not
	 * exactly "disabled". A null result or any other state string leads to the disable call. The
	 * same input, holding connectionAlias, is passed to both services.
	 */
	private void disableConnection(IData input) throws Exception {

		IData output = Service.doInvoke("pub.art.connection", "queryConnectionState", input);
		String connectionState = ValuesEmulator.getString(output, "connectionState");

		if (!("disabled".equals(connectionState))) {

			Service.doInvoke("pub.art.connection", "disableConnection", input);
		}
	}

	/**
	 * Follows the same query-then-disable pattern as disableConnection, keyed by listenerName and
	 * the listenerState output.
	 */
	private void disableListener(IData input) throws Exception {

		IData output = Service.doInvoke("pub.art.listener", "queryListenerState", input);
		String listenernState = ValuesEmulator.getString(output, "listenerState");

		if (!("disabled".equals(listenernState))) {

			Service.doInvoke("pub.art.listener", "disableListener", input);
		}
	}

	/**
	 * Besides "disabled", the state "unsched" also skips the disable call. Any other value,
	 * including null, triggers disablePollingNotification.
	 */
	private void disablePollingNotification(IData input) throws Exception {

		IData output = Service.doInvoke("pub.art.notification", "queryPollingNotificationState", input);
		String notificationState = ValuesEmulator.getString(output, "notificationState");

		if (!("disabled".equals(notificationState))&&!("unsched".equals(notificationState))) {

			Service.doInvoke("pub.art.notification", "disablePollingNotification", input);

		}

	}
	
	/**
	 * Queries with the listener-notification service. Only the exact value "disabled" skips the
	 * disable call.
	 */
	private void disableListenerNotification(IData input) throws Exception {

		IData output = Service.doInvoke("pub.art.notification", "queryListenerNotificationState", input);
		String notificationState = ValuesEmulator.getString(output, "notificationState");

		if (!("disabled".equals(notificationState))) {

			Service.doInvoke("pub.art.notification", "disableListenerNotification", input);
		}
	}

	/**
	 * Builds a new input holding only the alias, so none of the update settings are passed to
	 * enableConnection.
	 */
	private void enableConnection(String connectionAlias) throws Exception {

		IData enbCntInput = IDataFactory.create();
		ValuesEmulator.put(enbCntInput, "connectionAlias", connectionAlias);
		Service.doInvoke("pub.art.connection", "enableConnection", enbCntInput);
	}

	/**
	 * Like enableConnection, sends only the name in a new input.
	 */
	private void enableListener(String listenerName) throws Exception {

		IData enbListenerInput = IDataFactory.create();
		ValuesEmulator.put(enbListenerInput, "listenerName", listenerName);
		Service.doInvoke("pub.art.listener", "enableListener", enbListenerInput);

	}

	/**
	 * The flag chooses between the polling and the listener enable service. Both receive the name
	 * under notificationName.
	 */
	private void enableNotification(String notificationName, boolean bIsPollingNotification) throws Exception {

		IData enbNotificationInput = IDataFactory.create();
		ValuesEmulator.put(enbNotificationInput, "notificationName", notificationName);

		if (bIsPollingNotification) {

			Service.doInvoke("pub.art.notification", "enablePollingNotification", enbNotificationInput);
		} else {

			Service.doInvoke("pub.art.notification", "enableListenerNotification", enbNotificationInput);
		}
	}

	/**
	 * Copies each property into the pipeline as a name/value pair, leaving out the one whose name
	 * matches the state property. This keeps the deployment state out of the node settings and the
	 * schedule input.
	 */
	private void addPropertiesToIData(IData pipeline, List<PropertyConfig> properties){
		
		for(PropertyConfig exportedProperty : properties){
			// skip the state property, it is not part of the node settings
			if ((ARTDeployerConfigConstants.ART_ASSET_STATE_PROPERTY[0][0].equals(exportedProperty.getName()))) {
				continue;
			}
			ValuesEmulator.put(pipeline,exportedProperty.getName(),exportedProperty.getValue());
		}
		
	}



	/**
	 * A linear scan over IMPL_TYPES_ART. A null type matches nothing and gives false, as long as
	 * the array holds no null entries.
	 */
	private boolean isSupportedImplementation(String type) {

		for (String implType : ARTDeployerConfigConstants.IMPL_TYPES_ART) {
			if (implType.equals(type)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Each dependency becomes a reference on the component, built from the referenced name's
	 * value, its component name and its full name, with the kind "design". A null node or a null
	 * dependency list adds nothing.
	 */
	private void includeDependencies(NSNode node, ComponentConfig componentCfg) {
		if (node == null || node.getDependencies() == null)
			return;
		for (NSReference dep : node.getDependencies()) {
			componentCfg.addReference(dep.getReference().getValue(),
					DeployerUtils.formComponentName(dep.getReference()), dep.getReference().getFullName(),
					"design");
		}
	}

	/**
	 * Each row of keyValuePairDescription is read as a key followed by a description. The value
	 * stored under that key in idData becomes the property value, and the description is passed as
	 * the third argument. One property is produced per row even when idData lacks the key; its
	 * value is then whatever getString gives for a missing key.
	 */
	protected List<PropertyConfig> convertIData2Properties(IData idData, String[][] keyValuePairDescription) {
		List<PropertyConfig> properties = new LinkedList<PropertyConfig>();
		for (String[] propArray : keyValuePairDescription) {
			String value = ValuesEmulator.getString(idData, propArray[0]);
			PropertyConfig property = new PropertyConfig(propArray[0], value, propArray[1]);
			properties.add(property);
		}

		return properties;
	}

	/**
	 * Convert all connection properties with a String key and a String value to deployment properties. Encrypted
	 * fields are resolved to their plain value and marked as secure.
	 * 
	 * @param nsNode
	 * @throws Exception
	 */
	protected List<PropertyConfig> convertIData2Properties(ConnectionDataNode nsNode) throws Exception {

		IData idData = nsNode.getConnectionProperties();
		List<PropertyConfig> properties = new LinkedList<PropertyConfig>();

		// Only entries whose key and value are both Strings are exported. Nested records, arrays
		// and other value types are dropped.
		for (RecordEntrySetIterator it = new RecordEntrySetIterator(idData); it.hasNext();) {
			RecordEntry rec = (RecordEntry) it.next();
			if (isSimpleProperty(rec.getKey()) && isSimpleProperty(rec.getValue())) {

				String key = (String) rec.getKey();
				String pattern = (String) rec.getValue();
				// Encrypted fields are resolved before export. For nodes of version 1 the stored
				// string is passed through StringUtil.decString; for any other version it is
				// treated as a password-manager handle and looked up through offlinePassmanAccess.
				// Either way the property is marked secure.
				boolean bIsSecretField = nsNode.isEncryptedField(key);
				if (bIsSecretField) {
					if (nsNode.get_nodeVersion() == 1) {
						pattern = StringUtil.decString(pattern);
					} else {
						pattern = offlinePassmanAccess(pattern);
					}

				}
				PropertyConfig property = new PropertyConfig(key, pattern);
				property.setSecure(bIsSecretField);
				properties.add(property);
			}
		}

		return properties;
	}

	/**
	 * Convert all listener properties with a String key and a String value to deployment properties.
	 * 
	 * @param nsNode
	 * @throws Exception
	 */
	protected List<PropertyConfig> convertIData2Properties(ListenerNode nsNode) throws Exception {

		IData idData = nsNode.getListenerProperties();
		List<PropertyConfig> properties = new LinkedList<PropertyConfig>();

		// The same String-key, String-value filter as for connections applies here, but there is
		// no encrypted-field handling and no secure flag.
		for (RecordEntrySetIterator it = new RecordEntrySetIterator(idData); it.hasNext();) {
			RecordEntry rec = (RecordEntry) it.next();
			if (isSimpleProperty(rec.getKey()) && isSimpleProperty(rec.getValue())) {

				String key = (String) rec.getKey();
				String pattern = (String) rec.getValue();
				PropertyConfig property = new PropertyConfig(key, pattern);
				properties.add(property);
			}
		}

		return properties;
	}

	private boolean isSimpleProperty(Object param) {
		return (param instanceof String);
	}

	/**
	 * Resolves the asset name to a namespace name and, if that node exists, calls the delete
	 * service for its type, passing the full name under a key specific to that type. Results are
	 * reported, never thrown. A missing node gives a DELETE message, an unknown type a WARNING,
	 * and success a DELETE message. An exception produces both a DELETE failure message and an
	 * ERROR with the exception text.
	 */
	protected void deleteAsset(String assetType, String assetName, List<AcdlReportMessage> result) {
		try {
			// get the Node name
			IData input = IDataFactory.create();
			NSName nsName = DeployerUtils.formNSNameFromAssetName(assetName);
			if (Namespace.current().nodeExists(nsName) == false) {
				result.add(new AcdlReportMessage(AcdlReportMessage.MessageType.DELETE, DeployerUtils.formatMessage(
						"assetDoesNotExist", new Object[] { assetName }), assetName, assetType));
				return;
			}

			if (assetType.equals("artconnection")) {
				ValuesEmulator.put(input, "connectionAlias", nsName.getFullName());
				Service.doInvoke("wm.art.dev.connection", "deleteConnectionNode", input);
			} else if (assetType.equals("artservice")) {
				ValuesEmulator.put(input, "serviceName", nsName.getFullName());
				Service.doInvoke("wm.art.dev.service", "deleteAdapterServiceNode", input);
			} else if (assetType.equals("artpollingnotification")) {
				ValuesEmulator.put(input, "notificationName", nsName.getFullName());
				// Notification deletes pass cascadeDelete as the string "false", not as a boolean.
				ValuesEmulator.put(input, "cascadeDelete", "false");
				Service.doInvoke("wm.art.dev.notification", "deletePollingNotificationNode", input);
			} else if (assetType.equals("artlistenernotification")) {
				ValuesEmulator.put(input, "notificationName", nsName.getFullName());
				ValuesEmulator.put(input, "cascadeDelete", "false");
				Service.doInvoke("wm.art.dev.notification", "deleteListenerNotificationNode", input);
			} else if (assetType.equals("artlistener")) {
				ValuesEmulator.put(input, "listenerName", nsName.getFullName());
				Service.doInvoke("wm.art.dev.listener", "deleteListenerNode", input);

			} else {
				result.add(new AcdlReportMessage(AcdlReportMessage.MessageType.WARNING, DeployerUtils.formatMessage(
						"assetTypeNotSupported", new Object[] { assetType }), assetName, assetType));
				return;
			}
			result.add(new AcdlReportMessage(AcdlReportMessage.MessageType.DELETE, DeployerUtils.formatMessage(
					"deleteAsset", new Object[] { nsName.getFullName() }), assetName, assetType));
		} catch (Exception e) {
			result.add(new AcdlReportMessage(AcdlReportMessage.MessageType.DELETE, DeployerUtils.formatMessage(
					"unableToDeleteAsset", new Object[] { assetName }), assetName, assetType));
			result.add(new AcdlReportMessage(AcdlReportMessage.MessageType.ERROR, e.getMessage()));
		}
	}

	/**
	 * Returns one reference record for each node that depends on the named node, read from the
	 * dependent/referencedBy data of the dependency service. The list stays empty when the node is
	 * missing or its type is unsupported, each reported as a WARNING, and when the service returns
	 * null or no referencedBy. If an exception occurs, the list keeps only the records built
	 * before it, and the exception is reported as an ERROR.
	 */
	protected List<IData> getAssetReferences(String name, String displayName, String type,
			List<AcdlReportMessage> acdlReportMessage) {

		List<IData> referencesList = new ArrayList<IData>();

		try {
			// check that the node exists first
			NSName nsName = DeployerUtils.formNSNameFromAssetName(name);
			if (Namespace.current().nodeExists(nsName)) {

				if (isSupportedImplementation(type)) {

					IData input = IDataFactory.create();
					ValuesEmulator.put(input, "node", nsName.getFullName());
					IData result = Service.doInvoke("wm.server.ns.dependency", "getDependent", input);
					if (result != null) {
						AssetFactory assetFactory = new AssetFactory();
						IDataMap resultMap = new IDataMap(result);
						IDataMap dependentMap = new IDataMap(resultMap.getAsIData("dependent"));
						IData[] referencedBy = dependentMap.getAsIDataArray("referencedBy");
						if (referencedBy != null) {
							for (IData dentency : referencedBy) {
								IDataMap dep = new IDataMap(dentency);
								String refNodeName = dep.getAsString("name");
								// split the name into packagename and path
								String[] refNameAr = refNodeName.split("/");
								com.wm.app.b2b.server.Package pck = PackageManager.getPackage(refNameAr[0]);
								NSName refNsName = NSName.create(refNameAr[1]);
								NSNode refNSNode = Namespace.current().getNode(refNsName);
								Asset parsedReferenceAsset = assetFactory.create(refNSNode, pck);

								// The generic deployer type is used first. Only a null or blank
								// result falls back to getARTAssetType, which may itself return
								// null.
								String refType = ComponentConfigFactory.instance().getDeployerAssetType(
										parsedReferenceAsset);
								if (refType == null || refType.trim().isEmpty()) {
									refType = getARTAssetType(parsedReferenceAsset);
								}

								IData iDat = DeployerUtils.createGetReferencesIData(
										DeployerUtils.formComponentName(refNsName), parsedReferenceAsset.getName(),
										refType, pck.getName(), "ispackage", name);
								referencesList.add(iDat);
							}
						}
					}
				} else {
					acdlReportMessage.add(new AcdlReportMessage(AcdlReportMessage.MessageType.WARNING, DeployerUtils
							.formatMessage("assetTypeNotSupported", new Object[] { type }), name, type));
				}
			} else {
				acdlReportMessage.add(new AcdlReportMessage(AcdlReportMessage.MessageType.WARNING, DeployerUtils
						.formatMessage("assetNotInNS", new Object[] { name }), name, type));
			}
		} catch (Exception e) {
			acdlReportMessage.add(new AcdlReportMessage(AcdlReportMessage.MessageType.ERROR, e.getMessage()));
		}

		return referencesList;
	}

	/**
	 * Maps an asset to the same five type strings that extract assigns. Returns null for other
	 * asset classes, for a notification whose node is not a NotificationNode, and whenever an
	 * exception occurs.
	 */
	private String getARTAssetType(Asset asset) {

		String artType = null;

		try {

			if (asset instanceof AdapterServiceAsset) {

				artType = "artservice";
			} else if (asset instanceof AdapterConnectionAsset) {

				artType = "artconnection";
			} else if (asset instanceof AdapterNotificationAsset) {

				AdapterNotificationAsset notifAsset = (AdapterNotificationAsset) asset;
				NSNode node = notifAsset.getNode();
				if (node instanceof NotificationNode) {

					boolean bIsPollingNotification = ((NotificationNode) node).isPollingNotification();
					if (bIsPollingNotification) {
						artType = "artpollingnotification";
					} else {
						artType = "artlistenernotification";
					}
				}

			} else if (asset instanceof AdapterListenerAsset) {

				artType = "artlistener";

			}

		} catch (Exception e) {

			return null;
		}

		return artType;
	}
	

	/**
	 * Return the password value by passman handle
	 * 
	 * @param inHandle
	 * @throws Exception
	 */
	private String offlinePassmanAccess(String inHandle) throws Exception {
		// Looks up the handle in the outbound password store under the prefix "wm.is.art.". Each
		// failure comes out as an Exception. A null result throws inside the try, and the
		// Throwable catch wraps that exception again, so its message becomes the cause. A
		// NullPointerException is rethrown with the handle in the message.
		try {

			WmSecureString ws = OutboundPasswordManager.retrievePassword("wm.is.art." + inHandle);
			
			if (ws == null)
				throw new Exception("Passman store not initialized or unknown handle: " + inHandle);
			else {

				return ws.toString();
			}

		} catch (NullPointerException npe) {
			throw new Exception("Passman store not initialized or unknown handle: " + inHandle);
		} catch (Throwable tb) {
			throw new Exception(tb);
		}
	}

}
