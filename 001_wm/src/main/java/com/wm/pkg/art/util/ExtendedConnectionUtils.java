package com.wm.pkg.art.util;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.pkg.art.admin.ARTAdmin;
import com.wm.pkg.art.data.IDataExt;
import com.wm.pkg.art.deployment.AdapterTypeManager;
import com.wm.pkg.art.error.DetailedServiceException;
import com.wm.pkg.art.metadata.ConnectionMetadataService;
import com.wm.pkg.art.ns.ConnectionDataNode;
import com.wm.pkg.art.ns.ConnectionDataNodeFactory;
import com.wm.pkg.art.ns.ConnectionDataNodeManager;

import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * Pipeline services for listing, creating, updating, deleting, enabling and
 * disabling adapter connections and for reading their metadata and state.
 */
public final class ExtendedConnectionUtils extends ExtendedUtils {
	private static final String _CONN_MGR_SETTINGS = "connectionManagerSettings";
	private static final String _CONN_SETTINGS = "connectionSettings";
	private static final String _ALIAS_NAME = "aliasName";
	private static final String _CONN_STATE = "connectionState";
	private static final String _HAS_ERROR = "hasError";
	private static final String _LAST_ERROR_TIME = "lastErrorTime";

	private static final String _ENABLED = "enabled";
	private static final String _DISABLED = "disabled";

	private static final String _POOLABLE = "poolable";
	private static final String _MIN_POOL_SZ = "minimumPoolSize";
	private static final String _MAX_POOL_SZ = "maximumPoolSize";
	private static final String _POOL_INC_SZ = "poolIncrementSize";
	private static final String _BLOCK_TOUT = "blockingTimeout";
	private static final String _EXPIRE_TOUT = "expireTimeout";
	private static final String _RETRY_CNT = "startupRetryCount";
	private static final String _BACKOFF_SECS = "startupBackoffSecs";

	private static final HashMap integerMgrProps = new HashMap();
	static {
		integerMgrProps.put(_MIN_POOL_SZ, null);
		integerMgrProps.put(_MAX_POOL_SZ, null);
		integerMgrProps.put(_POOL_INC_SZ, null);
		integerMgrProps.put(_BLOCK_TOUT, null);
		integerMgrProps.put(_EXPIRE_TOUT, null);
		integerMgrProps.put(_RETRY_CNT, null);
		integerMgrProps.put(_BACKOFF_SECS, null);
	}

	/**
	 * Retrieve a list of connections for a given adapter type. The connection
	 * data includes the connection alias, package name, and connection state.
	 * 
	 * @param pipeline
	 *            The input arguments are:
	 * 
	 *            adapterTypeName: Name of the adapter type.
	 * 
	 *            On output, the following values are appended to the pipeline:
	 * 
	 *            connectionDataList: An array of documents (IData[]), or null
	 *            if no connections were found. Each document has the following
	 *            data:
	 * 
	 *            connectionAlias: The connection alias.
	 * 
	 *            packageName: The package that holds the connection node.
	 * 
	 *            connectionState: The connection state.
	 * 
	 * @throws DetailedServiceException
	 */
	public static void listAdapterConnections(IData pipeline)
			throws DetailedServiceException {
		IDataCursor pc = pipeline.getCursor();
		IData requestData = IDataFactory.create();
		IDataCursor rc = requestData.getCursor();
		try {
			String adapterType = IDataUtil.getString(pc, "adapterTypeName");
			AdapterTypeManager.validataAdapterTypeName(adapterType);
			IDataUtil.put(rc, "adapterTypeName", adapterType);

			// Retrieve the data node descriptions that match the type.
			ARTAdmin.retrieveConnectionDataNodes(requestData);
			IData[] requestedConnections = IDataUtil.getIDataArray(rc,
					"connDataNode");

			// Copy only the alias, package and state of each connection
			// into the response.
			IData[] responseConnData = null;
			if (requestedConnections != null && requestedConnections.length > 0) {
				int count = requestedConnections.length;
				responseConnData = new IData[count];
				for (int i = 0; i < count; i++) {
					IDataCursor rqc = requestedConnections[i].getCursor();
					responseConnData[i] = IDataFactory.create();
					IDataCursor rsc = responseConnData[i].getCursor();
					try {
						IDataUtil.put(rsc, "connectionAlias",
								IDataUtil.getString(rqc, "connectionAlias"));
						IDataUtil.put(rsc, "packageName",
								IDataUtil.getString(rqc, "packageName"));
						IDataUtil.put(rsc, _CONN_STATE, IDataUtil.getString(
								rqc, _CONN_STATE));
					} finally {
						rqc.destroy();
						rsc.destroy();
					}
				}
			}

			IDataUtil.put(pc, "connectionDataList", responseConnData);
		} finally {
			pc.destroy();
			rc.destroy();
		}
	}

	/**
	 * Retrieve the list of connection manager configuration properties,
	 * specified as an array of IData objects.
	 * 
	 * On output, the following value is set in the pipeline:
	 * 
	 * connectionManagerProperties: An array of IData objects, one per
	 * property. The members of each property's "properties" document are
	 * copied into the property itself and the "properties" document is
	 * removed.
	 * 
	 * @param pipeline
	 * @throws DetailedServiceException
	 */
	public static void fetchConnectionManagerMetadata(IData pipeline)
			throws DetailedServiceException {
		try {
			IData[] props = getConnectionMgrPropValues();
			IDataExt.set(pipeline, "connectionManagerProperties", props);

			for (int i = 0; i < props.length; i++) {
				IData attrs = (IData) IDataExt.get(props[i], "properties");
				IDataAppender da = new IDataAppender(props[i]);
				IDataExt.each(attrs, da);
				IDataExt.remove(props[i], "properties");
			}
		} catch (DetailedServiceException e) {
			throw e;
		} catch (Throwable t) {
			throw DetailedServiceException.create(118, 5015,
					pipeline, t);
		}
	}

	/**
	 * Retrieve the list of connection configuration properties, specified as an
	 * array of IData objects.
	 * 
	 * On input, the following values are read from the pipeline:
	 * 
	 * adapterTypeName: The name of the adapter connection type.
	 * 
	 * connectionFactoryType: The name of the adapter connection factory type.
	 * 
	 * On output, the following value is appended to the pipeline:
	 * 
	 * connectionProperties: An array of IData objects, one per property. A
	 * resourceDomain string is split on whitespace into a String array, and
	 * the members of each property's "properties" document are copied into
	 * the property itself and the "properties" document is removed.
	 * 
	 * @param pipeline
	 * @throws DetailedServiceException
	 */
	public static void fetchConnectionMetadata(IData pipeline)
			throws DetailedServiceException {
		String atn = (String) IDataExt.get(pipeline, "adapterTypeName");
		String cft = (String) IDataExt.get(pipeline, "connectionFactoryType");
		try {
			IData[] props = getConnectionPropValues(atn, cft);
			IDataExt.append(pipeline, "connectionProperties", props);

			for (int i = 0; i < props.length; i++) {
				String rd = (String) IDataExt.get(props[i], "resourceDomain");
				if (rd != null) {
					StringTokenizer st = new StringTokenizer(rd);
					String[] rdArr = new String[st.countTokens()];
					for (int j = 0; j < rdArr.length; j++)
						rdArr[j] = st.nextToken();
					IDataExt.set(props[i], "resourceDomain", rdArr);
				}

				IData attrs = (IData) IDataExt.get(props[i], "properties");
				IDataAppender da = new IDataAppender(props[i]);
				IDataExt.each(attrs, da);
				IDataExt.remove(props[i], "properties");
			}
		} catch (DetailedServiceException e) {
			throw e;
		} catch (Throwable t) {
			throw DetailedServiceException.create(118, 5009,
					new String[] { atn, cft }, pipeline, t);
		}
	}

	/**
	 * Create the connection data node.
	 * 
	 * On input, the following values are read from the pipeline:
	 * 
	 * connectionAlias: The name of connection data node.
	 * 
	 * packageName: The package that holds the connection node.
	 * 
	 * adapterTypeName: The name of the adapter connection type.
	 * 
	 * connectionFactoryType: The name of the adapter connection factory type.
	 * 
	 * connectionManagerSettings: An optional IData of property name/value
	 * pairs, such as minimumPoolSize, as listed by the connection manager
	 * metadata.
	 * 
	 * connectionSettings: An optional IData of property name/value pairs, as
	 * listed by the connection metadata.
	 * 
	 * @param pipeline
	 * @throws DetailedServiceException
	 */
	public static void createConnectionNode(IData pipeline)
			throws DetailedServiceException {
		String atn = (String) IDataExt.get(pipeline, "adapterTypeName");
		String cft = (String) IDataExt.get(pipeline, "connectionFactoryType");
		String pn = (String) IDataExt.get(pipeline, "packageName");
		String ca = (String) IDataExt.get(pipeline, "connectionAlias");
		try {
			// Convert the input strings to manager property values
			IData mgrVals = (IData) IDataExt.get(pipeline, _CONN_MGR_SETTINGS);
			if (mgrVals == null)
				mgrVals = IDataFactory.create();
			IData[] mgrProps = getConnectionMgrPropValues();
			IData cmp = validateAndConvertProps(mgrVals, mgrProps);

			// Convert the input strings to connection property values
			IData connVals = (IData) IDataExt.get(pipeline, _CONN_SETTINGS);
			if (connVals == null)
				connVals = IDataFactory.create();
			IData[] connProps = getConnectionPropValues(atn, cft);
			String[] passwdFlds = processPasswordFields(connProps, connVals,
					null);
			IData cp = validatePropValues(connVals, connProps);

			ConnectionDataNodeFactory.createNode(ca, pn, atn, cft, cp,
					passwdFlds, cmp);
		} catch (DetailedServiceException e) {
			throw e;
		} catch (Throwable t) {
			throw DetailedServiceException.create(118, 5011,
					ca, pipeline, t);
		}
	}

	/**
	 * Update the connection data node. Fails if the connection is enabled.
	 * 
	 * On input, the following values are read from the pipeline:
	 * 
	 * connectionAlias: The name of connection data node.
	 * 
	 * connectionManagerSettings: An optional IData of property name/value
	 * pairs, merged with the current connection manager settings.
	 * 
	 * connectionSettings: An optional IData of property name/value pairs,
	 * merged with the current connection settings.
	 * 
	 * @param pipeline
	 * @throws DetailedServiceException
	 */
	public static void updateConnectionNode(IData pipeline)
			throws DetailedServiceException {
		String ca = (String) IDataExt.get(pipeline, "connectionAlias");
		try {
			IData connectionStateData = IDataFactory.create();
			if (verifyConnection(ca, connectionStateData)) {
				throw DetailedServiceException.create(118,
						5064, ca, pipeline);
			}

			ConnectionDataNode cdn = ConnectionDataNodeManager
					.getConnectionDataNode(ca);
			if (cdn == null)
				throw DetailedServiceException.create(118,
						5013, ca, pipeline);
			String atn = cdn.getAdapterTypeName();
			String cft = cdn.getConnectionFactoryTypeName();

			// Convert the input strings to manager property values
			IData newMgrVals = (IData) IDataExt.get(pipeline, _CONN_MGR_SETTINGS);
			IData currMgrVals = IDataUtil.clone(cdn
					.getConnectionManagerProperties());
			IData mgrVals = mergePropValues(newMgrVals, currMgrVals);
			IData[] mgrProps = getConnectionMgrPropValues();
			IData cmp = validateAndConvertProps(mgrVals, mgrProps);

			// Convert the input strings to connection property values
			IData newConnVals = (IData) IDataExt.get(pipeline, _CONN_SETTINGS);
			IData currConnVals = IDataUtil.clone(cdn.getConnectionProperties());
			IData[] connProps = getConnectionPropValues(atn, cft);
			String[] passwdFlds = processPasswordFields(connProps, newConnVals,
					currConnVals);
			IData connVals = mergePropValues(newConnVals, currConnVals);
			IData cp = validatePropValues(connVals, connProps);

			ConnectionDataNodeFactory.updateNode(ca, cp, passwdFlds, cmp);
		} catch (DetailedServiceException e) {
			throw e;
		} catch (Throwable t) {
			throw DetailedServiceException.create(118, 5012,
					ca, pipeline, t);
		}
	}

	/**
	 * Delete the connection data node. Fails if the connection is enabled.
	 * 
	 * On input, the following value is read from the pipeline:
	 * 
	 * connectionAlias: The name of the connection data node to delete.
	 * 
	 * @param pipeline
	 * @throws DetailedServiceException
	 */
	public static void deleteConnectionNode(IData pipeline)
			throws DetailedServiceException {
		String ca = (String) IDataExt.get(pipeline, "connectionAlias");
		try {
			if (verifyConnection(ca, pipeline)) {
				throw DetailedServiceException.create(118,
						5065, ca, pipeline);
			}
			ConnectionDataNodeFactory.deleteNode(ca);
		} catch (Throwable t) {
			throw DetailedServiceException.create(118, 5014,
					ca, pipeline, t);
		}

	}

	/**
	 * Enable the connection alias.
	 * 
	 * On input, the following value is read from the pipeline:
	 * 
	 * connectionAlias: The name of connection data node.
	 * 
	 * @param pipeline
	 * @throws DetailedServiceException
	 */
	public static void enableConnection(IData pipeline)
			throws DetailedServiceException {
		String ca = (String) IDataExt.get(pipeline, "connectionAlias");
		IData request = IDataFactory.create();
		IDataCursor c = request.getCursor();
		try {
			IDataUtil.put(c, "connectionAlias", ca);
			IDataUtil.put(c, _CONN_STATE, new String(_ENABLED));
			ConnectionDataNodeManager.setConnectionState(request);
		} catch (DetailedServiceException e) {
			throw e;
		} catch (Throwable t) {
			if (ca == null)
				ca = "<???>";
			throw DetailedServiceException.create(118, 5042,
                    ca, pipeline, t);
		}
	}

	/**
	 * Disable the connection alias.
	 * 
	 * On input, the following value is read from the pipeline:
	 * 
	 * connectionAlias: The name of connection data node.
	 * 
	 * @param pipeline
	 * @throws DetailedServiceException
	 */
	public static void disableConnection(IData pipeline)
			throws DetailedServiceException {
		String ca = (String) IDataExt.get(pipeline, "connectionAlias");
		IData request = IDataFactory.create();
		IDataCursor c = request.getCursor();
		try {
			IDataUtil.put(c, "connectionAlias", ca);
			IDataUtil.put(c, _CONN_STATE, new String(_DISABLED));
			ConnectionDataNodeManager.setConnectionState(request);
		} catch (DetailedServiceException e) {
			throw e;
		} catch (Throwable t) {
			if (ca == null)
				ca = "<???>";
			throw DetailedServiceException.create(118, 5043,
                    ca, pipeline, t);
		} finally {
			c.destroy();
		}
	}

	/**
	 * Retrieve the current state the connection alias.
	 * 
	 * On input, the following value is read from the pipeline:
	 * 
	 * connectionAlias: The name of connection data node.
	 * 
	 * On output, the following values are appended to the pipeline:
	 * 
	 * connectionState: The state of the connection.
	 * 
	 * hasError: Whether the connection has an error.
	 * 
	 * lastErrorTime: The time when the connection last encountered an error.
	 * 
	 * @param pipeline
	 * @throws DetailedServiceException
	 */
	public static void queryConnectionState(IData pipeline)
			throws DetailedServiceException {
		String aliasName = (String) IDataExt.get(pipeline, "connectionAlias");
		try {
			IData tmp = IDataFactory.create();
			IDataExt.append(tmp, _ALIAS_NAME, aliasName);
			ConnectionDataNodeManager.queryConnectionState(tmp);

			String hasErr = (String) IDataExt.get(tmp, _HAS_ERROR);
			String state = (String) IDataExt.get(tmp, _CONN_STATE);
			Long lastErrorTime = (Long) IDataExt.get(tmp, _LAST_ERROR_TIME);

			IDataExt.append(pipeline, _HAS_ERROR, hasErr);
			IDataExt.append(pipeline, _CONN_STATE, state);
			IDataExt.append(pipeline, _LAST_ERROR_TIME, lastErrorTime);
		} catch (DetailedServiceException e) {
			throw e;
		} catch (Throwable t) {
			if (aliasName == null)
				aliasName = "<???>";
			throw DetailedServiceException.create(118, 5013,
                    aliasName, pipeline, t);
		}
	}

	private static IData[] getConnectionMgrPropValues()
			throws DetailedServiceException {
		IData pipeline = IDataFactory.create();
		ARTAdmin.getConnectionManagerProperties(pipeline);
		IData[] props = (IData[]) IDataExt.get(pipeline,
				"connectionManagerProperties");
		if (props == null)
			throw DetailedServiceException.create(118, 5015,
					pipeline);
		return props;
	}

	/*
	 * Returns connection metadata by calling getConnectionAdapterMetadata.
	 */
	private static IData[] getConnectionPropValues(String atn, String cft)
			throws DetailedServiceException {
		IData pipeline = IDataFactory.create();
		IDataCursor c = pipeline.getCursor();
		try {
			IDataUtil.put(c, "adapterTypeName", atn);
			IDataUtil.put(c, "connectionFactoryType", cft);
			ConnectionMetadataService.getConnectionAdapterMetadata(pipeline);
			IData[] props = IDataUtil.getIDataArray(c, "parameters");
			if (props == null || props.length < 1)
				throw DetailedServiceException.create(118,
						5009, new String[] { atn, cft }, pipeline);
			return props;
		} finally {
			c.destroy();
		}
	}

	/*
	 * Replaces the detailed connectionStatistics in the pipeline with a
	 * summary of connection counts, hits and misses.
	 */
	public static void getConnectionStatistics(IData pipeline)
            throws DetailedServiceException {
        IDataCursor pipelineCursor = null;
        IDataCursor detailCursor = null;
        IDataCursor summaryCursor = null;
        String connectionAlias = null;
        try {
            pipelineCursor = pipeline.getCursor();
            connectionAlias = IDataUtil.getString(pipelineCursor, _ALIAS_NAME);
            ConnectionDataNodeManager.getConnectionStatistics(pipeline);
            IData detailedStats = IDataUtil.getIData(pipelineCursor,
                                                     "connectionStatistics");
            detailCursor = detailedStats.getCursor();
            IData summaryStats = IDataFactory.create();
            summaryCursor = summaryStats.getCursor();
            IDataUtil.put(summaryCursor, "TotalConnections", new Integer(
                    IDataUtil.getString(detailCursor, "TotalConnections")));
            IDataUtil.put(summaryCursor, "BusyConnections", new Integer(
                    IDataUtil.getString(detailCursor, "TotalBusyConnections")));
            IDataUtil.put(summaryCursor, "FreeConnections", new Integer(
                    IDataUtil.getString(detailCursor, "TotalFreeConnections")));
            IDataUtil.put(summaryCursor, "TotalHits", new Integer(
                    IDataUtil.getString(detailCursor, "TotalHits")));
            IDataUtil.put(summaryCursor, "TotalMisses", new Integer(
                    IDataUtil.getString(detailCursor, "TotalMisses")));
            IDataUtil.put(pipelineCursor, "connectionStatistics", summaryStats);
        } catch (DetailedServiceException d) {
            throw d;
        } catch (Throwable t) {
            DetailedServiceException de = DetailedServiceException.create(
                    118, 5041, connectionAlias, pipeline, t);
            de.setNodeName(connectionAlias);
            throw de;
        } finally {
            if (pipelineCursor != null) {
                pipelineCursor.destroy();
            }
            if (detailCursor != null) {
                detailCursor.destroy();
            }
            if (summaryCursor != null) {
                summaryCursor.destroy();
            }
        }
    }

	/*
	 * Converts Boolean and Integer connection manager values to Strings, then
	 * validates the values against the property definitions.
	 */
	private static IData validateAndConvertProps(IData vals, IData[] props)
			throws DetailedServiceException {
		normalizeMgrProps(vals, props);
		return validatePropValues(vals, props);
	}

	private static void normalizeMgrProps(IData vals, IData[] props) {
		Boolean poolable = new Boolean(false);

		for (int i = 0; i < props.length; i++) {
			String sysName = (String) IDataExt.get(props[i], "systemName");
			Object obj = IDataExt.get(vals, sysName);

			if (sysName.equals(_POOLABLE)) {
				if (obj instanceof Boolean) {
					poolable = (Boolean) obj;
					IDataExt.set(vals, _POOLABLE, poolable.toString());
				} else {
					poolable = Boolean.valueOf((String) obj);
				}
			} else {
				// Properties that are neither poolable nor integers keep
				// their parameter type
				if (!integerMgrProps.containsKey(sysName)) {
					continue;
				}
				if (obj instanceof Integer) {
					IDataExt.set(vals, sysName, ((Integer) obj).toString());
				}

				if (poolable.booleanValue()) {
					IData attrs = (IData) IDataExt.get(props[i], "properties");
					IDataExt.set(attrs, "isRequired", new Boolean("true"));
				}
			}

			IDataExt.set(props[i], "parameterType", "java.lang.String");
		}
	}

	/*
	 * Returns true if the connection is enabled
	 */
	private static boolean verifyConnection(String aliasName, IData pipeline)
			throws DetailedServiceException {
		IData tmp = IDataFactory.create();
		IDataExt.append(tmp, _ALIAS_NAME, aliasName);
		ConnectionDataNodeManager.getConnectionState(tmp);

		String hasErr = (String) IDataExt.get(tmp, _HAS_ERROR);
		String state = (String) IDataExt.get(tmp, _CONN_STATE);

		IDataExt.append(pipeline, _HAS_ERROR, hasErr);
		IDataExt.append(pipeline, _CONN_STATE, state);

		return state.equalsIgnoreCase(_ENABLED);
	}
}
