package com.wm.pkg.art.metadata;

import com.wm.adk.cci.connection.WmConnection;
import com.wm.adk.connection.WmManagedConnectionFactory;
import com.wm.adk.metadata.AdapterParameters;
import com.wm.adk.metadata.BaseMetadata;
import com.wm.adk.notification.WmNotificationListener;
import com.wm.adk.notification.WmRequiresConnection;
import com.wm.adk.util.AdapterUtil;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.pkg.art.data.IDataExt;
import com.wm.pkg.art.deployment.AdapterType;
import com.wm.pkg.art.deployment.AdapterTypeManager;
import com.wm.pkg.art.deployment.WmAdapterType;
import com.wm.pkg.art.error.DetailedException;
import com.wm.pkg.art.error.DetailedServiceException;
import com.wm.pkg.art.ns.ListenerManager;
import com.wm.pkg.art.ns.ListenerNode;

import java.util.HashMap;
import java.util.Locale;

import javax.resource.NotSupportedException;
import javax.resource.ResourceException;

public class ConnectionMetadataService extends BaseMetadata {
    
	/**
	 * Get information about a connection type.
	 * 
     * <br>Input:
	 * <ul>
	 * <li><b>adapterTypeName</b>: FQCN of the Adapter Type. String
	 * <li><b>connectionFactoryType</b>: FQCN of Managed Connection Factory. String
	 * <li><b>locale</b>: The locale for globalization of string. Locale, optional, defaults to the client locale.
	 * </ul>
     * 
     * <br>Output:
     * <ul>
     * <li><b>displayName</b>: The display name for this connection type. String
     * <li><b>description</b>: The description for this connection type. String
     * </ul>
     * 
	 * @param pipeline
	 * [IN] String adapterTypeName
	 * [IN] String connectionFactoryType
	 * [IN] Locale locale optional
	 * [OUT] String displayName
	 * [OUT] String description
	 */
	public static void getConnectionDisplayInfo(IData pipeline) throws DetailedServiceException {
		IDataCursor cursor = pipeline.getCursor();
		try {
			// Get adapter type
			String adapterTypeName = null;
			if (cursor.first("adapterTypeName")) {
				adapterTypeName = (String) cursor.getValue();
			}
			// adapterTypeName not available
			if ((adapterTypeName == null) || (adapterTypeName.length() == 0)) {
				throw DetailedServiceException.create(114, 221, "getConnectionDisplayInfo", pipeline);
			}

			// Get connectionfactory type
			String mcfClassName = null;
			if (cursor.first("connectionFactoryType")) {
				mcfClassName = (String) cursor.getValue();
			}
			// connectionfactory type not available
			if ((mcfClassName == null) || (mcfClassName.length() == 0)) {
				throw DetailedServiceException.create(114, 222, "getConnectionDisplayInfo", pipeline);
			}

			// inspect pipeline for Locale object else use the client locale as
			// fallback.
			Locale locale = AdapterUtil.getClientLocale();
			if (cursor.first("locale")) {
				Object obj = cursor.getValue();
				if (obj == null)
					locale = locale;
				else
					locale = (Locale) obj;
			}

			AdapterType at = AdapterTypeManager.getAdapterType(adapterTypeName);
			if (at == null) {
				throw DetailedServiceException.create(114, 232, adapterTypeName, pipeline);
			}
			if (!(at instanceof WmAdapterType)) {
				throw DetailedServiceException.create(114, 201, at.getClass().getName(), pipeline);
			}

			WmAdapterType wat = (WmAdapterType) at;
			HashMap res = at.getManagedConnectionFactoryDisplayInfo(mcfClassName, locale);

			IDataUtil.put(cursor, "displayName", res.get("displayName"));
			IDataUtil.put(cursor, "description", res.get("description"));
		} catch (DetailedServiceException dse) {
			throw dse;
		} catch (Throwable t) {
			throw DetailedServiceException.create(114, 202, pipeline, t);
		} finally {
			cursor.destroy();
		}
	}
	
	/**
	 * Get metadata about a connection type in the adapter.
	 * 
	 * <br>Input:
	 * <ul>
	 * <li><b>adapterTypeName</b>: FQCN of the Adapter Type. String
	 * <li><b>connectionFactoryType</b>: FQCN of Managed Connection Factory. String
	 * <li><b>locale</b>: The locale for globalization of string. Locale, optional, defaults to the client locale.
	 * </ul>
	 * 
	 * <br>Output:
	 * <ul>
	 * <li><b>displayName</b>: The display name for this connection type. String
	 * <li><b>description</b>: The description for this connection type. String
	 * <li><b>TemplateURL</b>: The URL of the connection template. String
	 * <li>The connection parameters, as written by {@link AdapterParameters#saveIntoPipeline}.
	 * </ul>
	 * 
	 * @param pipeline
	 * [IN] String adapterTypeName
	 * [IN] String connectionFactoryType
	 * [IN] Locale locale optional
	 * [OUT] String displayName
	 * [OUT] String description
	 * [OUT] String TemplateURL
	 */
	public static void getConnectionAdapterMetadata(IData pipeline) throws DetailedServiceException {
		IDataCursor cursor = pipeline.getCursor();

		String adapterTypeName = null;

		// inspect pipeline for Locale object else use the client locale as
		// fallback.
		Locale locale = AdapterUtil.getClientLocale();

		try {
			////////////////////////////////////////////
			// Read pipeline
			////////////////////////////////////////////
			if (cursor.first("adapterTypeName")) {
				adapterTypeName = (String) cursor.getValue();
			}
			// adapterTypeName not available
			if ((adapterTypeName == null) || (adapterTypeName.length() == 0)) {
				throw DetailedServiceException.create(114, 221, "getConnectionAdapterMetadata", pipeline);
			}

			String mcfClassName = null;
			if (cursor.first("connectionFactoryType")) {
				mcfClassName = (String) cursor.getValue();
			}
			// connectionFactoryType not available
			if ((mcfClassName == null) || (mcfClassName.length() == 0)) {
				throw DetailedServiceException.create(114, 222, "getConnectionAdapterMetadata", pipeline);
			}

			if (cursor.first("locale")) {
				Object obj = cursor.getValue();
				locale = (obj != null) ? (Locale) obj : locale;
			}

			// Retrieve the deployed ConnectionFactory
			AdapterType at = AdapterTypeManager.getAdapterType(adapterTypeName);
			if (at == null) {
				throw DetailedServiceException.create(114, 232, adapterTypeName, pipeline);
			}
			WmManagedConnectionFactory inst = (WmManagedConnectionFactory) at.getManagedConnectionFactory(mcfClassName);
			if (inst == null) {
				throw DetailedServiceException.create(114, 233, mcfClassName, pipeline);
			}
			if (!(inst instanceof WmManagedConnectionFactory)) {
				throw DetailedServiceException.create(114, 201, inst.getClass().getName(), pipeline);
			}

			////////////////////////////////////////////
			// Process
			////////////////////////////////////////////
			ConnectionMetadataService cmd = new ConnectionMetadataService();
			AdapterParameters ap = cmd.getParameters();
			ap.discoverParameters(inst, WmManagedConnectionFactory.class);
			cmd.setClassName(inst.getClass().getName());
			inst.fillWmDescriptor(cmd, locale);

			////////////////////////////////////////////
			// Update pipeline
			////////////////////////////////////////////
			cursor.insertAfter("description", cmd.getDescription());
			cursor.insertAfter("displayName", cmd.getDisplayName());
			cursor.insertAfter("TemplateURL", cmd.getTemplateURL());
			AdapterParameters.saveIntoPipeline(ap, pipeline);

		} catch (DetailedServiceException dse) {
			throw dse;
		} catch (Throwable ex) {
			// Its some other error
			throw DetailedServiceException.create(114, 202, pipeline, ex);
		} finally {
			cursor.destroy();
		}
	}
	
	/**
	 * Get metadata about a listener.
	 * 
	 * <br>Input:
     * <ul>
     * <li><b>listenerNodeName</b>: Name of the listener node. String, optional; if absent, listenerTypeName and adapterTypeName are used.
     * <li><b>adapterTypeName</b>: FQCN of the Adapter Type. String
	 * <li><b>listenerTypeName</b>: FQCN of the listener type. String
     * <li><b>locale</b>: The locale for globalization of string. Locale, optional, defaults to the client locale.
     * </ul>
     * 
     * <br>Output:
     * <ul>
     * <li><b>displayName</b>: The display name for this listener. String
     * <li><b>description</b>: The description for this listener. String
     * <li><b>requiresConnection</b>: Is a connection required for the listener? String, yes/no
     * <li><b>TemplateURL</b>: The URL of the listener template. String
     * <li>The listener parameters, as written by {@link AdapterParameters#saveIntoPipeline}.
	 * </ul>
	 * 
	 * @param pipeline
	 * [IN] String listenerNodeName optional
	 * [IN] String adapterTypeName
	 * [IN] String listenerTypeName
	 * [IN] Locale locale optional
	 * [OUT] String displayName
	 * [OUT] String description
	 * [OUT] String requiresConnection
	 * [OUT] String TemplateURL
	 */
	public static void getListenerAdapterMetadata(IData pipeline) throws DetailedServiceException {
		IDataCursor cursor = pipeline.getCursor();

		// No connection is opened here; it stays null.
		Object connection = null;

		try {
			////////////////////////////////////////////
			// Read pipeline
			////////////////////////////////////////////
			WmNotificationListener listener = null;
			String listNodeName = (String) IDataExt.get(pipeline, "listenerNodeName");
			if ((listNodeName == null) || (listNodeName.length() == 0)) {
				// Get instance for listener type
				String listClassName = (String) IDataExt.get(pipeline, "listenerTypeName");
				if ((listClassName == null) || (listClassName.length() == 0)) {
					throw DetailedServiceException.create(114, 226, "getListenerAdapterMetadata", pipeline);
				}
				String adapterTypeName = (String) IDataExt.get(pipeline, "adapterTypeName");
				if ((adapterTypeName == null) || (adapterTypeName.length() == 0)) {
					throw DetailedServiceException.create(114, 221, "getListenerAdapterMetadata", pipeline);
				}
				ClassLoader cl = InteractionMetadataService.getAdapterClassLoader(adapterTypeName);
				Class listClass = Class.forName(listClassName, true, cl);
				Object inst = listClass.newInstance();
				if (!(inst instanceof WmNotificationListener)) {
					throw DetailedServiceException.create(114, 203, inst.getClass().getName(), pipeline);
				}
				listener = (WmNotificationListener) inst;
			} else {
				// Get instance for listener defined in manager
				ListenerNode node = ListenerManager.getManager().getListenerNode(listNodeName);
				listener = (node == null) ? null : node.getListener();
				if (listener == null) {
					throw DetailedServiceException.create(114, 213, listNodeName, pipeline);
				}
			}

			// inspect pipeline for Locale object else use the client locale as
			// fallback.
			Locale locale = AdapterUtil.getClientLocale();
			if (cursor.first("locale")) {
				Object obj = cursor.getValue();
				locale = (obj != null) ? (Locale) obj : locale;
			}

			////////////////////////////////////////////
			// Process
			////////////////////////////////////////////
			ConnectionMetadataService imd = new ConnectionMetadataService();
			AdapterParameters ap = imd.getParameters();

			imd.setClassName(listener.getClass().getName());
			try {
				listener.discoverParameters(ap);
				listener.fillWmDescriptor(imd, locale);
			} catch (NotSupportedException nex) {
				// ignore, the listener does not support this
			}

			cursor.last();
			cursor.insertAfter("description", imd.getDescription());
			cursor.insertAfter("displayName", imd.getDisplayName());
			cursor.insertAfter("listAllConnection", "listAllConnection");
			cursor.insertAfter("TemplateURL", imd.getTemplateURL());
			cursor.insertAfter("requiresConnection", (listener instanceof WmRequiresConnection) ? "yes" : "no");
			AdapterParameters.saveIntoPipeline(ap, pipeline);

		} catch (DetailedServiceException e) {
			throw e;
		} catch (DetailedException e) {
			throw DetailedServiceException.create(e);
		} catch (Exception ex) {
			// Its some other error
			throw DetailedServiceException.create(114, 204, ex);
		} finally {
			try {
				if (connection != null) ((WmConnection) connection).close(); // Close connection
			} catch (ResourceException ex) {
				throw DetailedServiceException.create(114, 220, ex);
			}
			cursor.destroy();
		}
	}
}
