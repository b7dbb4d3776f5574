package com.wm.pkg.art.ns;

import com.wm.app.b2b.server.PackageManager;
import com.wm.app.b2b.server.ns.NSDependencyManager;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSRecord;
import com.wm.pkg.art.error.DetailedException;
import com.wm.pkg.art.error.DetailedServiceException;
import com.wm.pkg.art.util.ClassHelper;

import java.util.HashMap;
import java.util.Iterator;

import javax.resource.cci.InteractionSpec;

/**
 * Singleton that caches every adapter service node by its full namespace name. All reads and
 * writes of the map are done while holding the lock on the map object itself.
 */
public class AdapterServiceManager {

/**
 * The singleton instance as created from this class.
 */
private static AdapterServiceManager instance = null;

/**
 * The name of the service to set the Service signature's properties.
 */
public static final String SET_SIGNATURE_PROPERTIES = "setServiceSignatureProperties";

/**
 * Get the singleton manager instance. If not already existing, create it.
 *
 * @return com.wm.pkg.art.ns.AdapterServiceManager The manager singleton instance.
 */
public static AdapterServiceManager getManager () {
	if (instance == null)
		synchronized (AdapterServiceManager.class) {
			// The second check runs under the class lock, so threads that race past the first
			// check still create only one instance.
			if (instance == null)
				instance = new AdapterServiceManager();
		}
	return instance;
}

/**
 * Constructor - use getManager() to obtain the singleton instance.
 */
protected AdapterServiceManager () {
}

/**
 * map of ALL adapter service name to <code>AdapterServiceNode</code> instances
 */
protected HashMap allAdapterServices = new HashMap();

/**
 * Cache the given AdapterServiceNode, indexed by its name
 *
 * @param node com.wm.pkg.art.ns.AdapterServiceNode
 */
protected void cacheNode (AdapterServiceNode node) {
	// The key is the full NSName string, so caching a second node with the same name replaces the
	// first.
	String name = node.getNSName().toString();
	synchronized (allAdapterServices) {
		allAdapterServices.put(name, node);
	}
}
/**
 * Remove the given AdapterServiceNode from the cache, if it is located there before.
 *
 * @param node com.wm.pkg.art.ns.AdapterServiceNode
 */
protected void uncacheNode (AdapterServiceNode node) {
	// Removal is by name, so it drops whichever node currently holds that name, even if it is a
	// different instance than the one passed in.
	String name = node.getNSName().toString();
	synchronized (allAdapterServices) {
		allAdapterServices.remove(name);
	}
}
/**
 * Get the names of ALL adapter service nodes as a list, in no particular order.
 *
 * @return java.lang.String[] The names of all instances.
 */
public String[] getAdapterServiceNames () {
	String [] adapterServiceNameList;
	HashMap allAdapterServices = getManager().allAdapterServices;
	synchronized (allAdapterServices) {
		// The array is sized and filled under the same lock, so its length always matches the key
		// set it copies.
		adapterServiceNameList = new String [allAdapterServices.size()];
		allAdapterServices.keySet().toArray(adapterServiceNameList);
	}
	return adapterServiceNameList;
}

/**
 * Get an adapter service node by name.
 *
 * @return com.wm.pkg.art.ns.AdapterServiceNode The node to be returned.
 */
public AdapterServiceNode getAdapterServiceNode (String name) {
	AdapterServiceNode service = null;
	synchronized (allAdapterServices) {
		Object baseServiceObj = allAdapterServices.get(name);
		// Returns null both when the name is absent and when the cached value is not an
		// AdapterServiceNode.
		if (baseServiceObj != null  &&  baseServiceObj instanceof AdapterServiceNode)
			service = (AdapterServiceNode) baseServiceObj;
	}
	return service;
}

/**
 * Set the signature's properties for an existing AdapterService.
 */
public static void setServiceSignatureProperties (IData pipeline)
	throws DetailedServiceException
{
	IDataCursor	cursor = pipeline.getCursor();
	try {
		String nodeName = IDataUtil.getString(cursor, "serviceName");
		IData nodeProperties = IDataUtil.getIData(cursor, "templateProperties");

		IData inputRecordDefData = IDataUtil.getIData(cursor, "inputRecordDef");
		IData outputRecordDefData = IDataUtil.getIData(cursor, "outputRecordDef");

		// Unlike create and update, a missing signature definition is not replaced by an empty
		// record here. A null result from createRecord is reported, naming the pipeline key that
		// failed.
		NSRecord inputRec = NSRecord.createRecord(Namespace.current(), inputRecordDefData);
		if (inputRec == null)
			throw DetailedServiceException.create(
					114, 22, new String[] {"setServiceSignatureProperties", "inputRecordDef"}, pipeline);
		NSRecord outputRec = NSRecord.createRecord(Namespace.current(), outputRecordDefData);
		if (outputRec == null)
			throw DetailedServiceException.create(
					114, 22, new String[] {"setServiceSignatureProperties", "outputRecordDef"}, pipeline);

		AdapterServiceNode node = getManager().getAdapterServiceNode (nodeName);
		if (node == null)
			throw DetailedServiceException.create (
						117,
						4032,
						nodeName == null ? "<???>" : nodeName,
						pipeline);
		node.adjustServiceSignature(inputRec, outputRec, nodeProperties, false);

		// Re-add the created/updated signature data to the current pipeline
		IDataUtil.put(cursor, "inputRecordDef", inputRec.getAsData());
		IDataUtil.put(cursor, "outputRecordDef", outputRec.getAsData());
	}
	catch (DetailedServiceException dse) {
		// Caught first so it passes through unchanged instead of being rewrapped by the handlers
		// below.
		throw dse;
	}
	catch (DetailedException de) {
		throw DetailedServiceException.create(de);
	}
	catch (Throwable t) {
		throw DetailedServiceException.create(
				114,
				243,
				SET_SIGNATURE_PROPERTIES,
				pipeline,
				t);
	}
	finally {
		// Runs on every path, including each thrown error.
		cursor.destroy();
	}
}

/**
 * Create a new AdapterService based on the parameters of the current pipeline.
 */
public static void createAdapterService (IData pipeline)
	throws DetailedServiceException
{
	// Declared outside the try so the catch-all can report the name. It is still null there if
	// reading the pipeline failed.
	String	nodeName = null;
	IDataCursor	cursor = pipeline.getCursor();
	try {
		nodeName = IDataUtil.getString (cursor, "serviceName");
		String packageName = IDataUtil.getString (cursor, "packageName");
		String adapterName = IDataUtil.getString (cursor, "adapterName");
		String templateName = IDataUtil.getString (cursor, "templateName");
		IData nodeProperties = IDataUtil.getIData (cursor, "templateProperties");

		IData inputRecordDef = IDataUtil.getIData(cursor, "inputRecordDef");
		IData outputRecordDef = IDataUtil.getIData(cursor, "outputRecordDef");

		// Package, name syntax, connection and design-time validity are all checked before any
		// node is created, so a failure here leaves nothing half-built.
		com.wm.app.b2b.server.Package pkg = PackageManager.getPackage (packageName);
		if (pkg == null)
			throw DetailedServiceException.create(
					117,
					4027,
					new String[] {nodeName == null ? "<???>" : nodeName, packageName == null ? "<???>" : packageName},
					pipeline);

		String error = NSName.validateName(nodeName);
		if (error != null)
			throw DetailedServiceException.create(
					117,
					4028,
					nodeName == null ? "<???>" : nodeName,
					pipeline);
		NSName nodeNSName = NSName.create(nodeName);
		
		ConnectionDataNode connectionNode = ConnectionDataNodeManager.getConnectionDataNode(adapterName);
		if (connectionNode == null)
			throw DetailedServiceException.create(117, 4029,
					new String[] {nodeName, adapterName == null ? "<???>" : adapterName},
					pipeline);
				
		// check that the connection may be used for this service and template at design time
		connectionNode.getConnectionResource().validForAdapterServiceDesignTime(nodeName, templateName);
		
		NSRecord inputRecord = null;
		// An absent signature definition becomes an empty record rather than an error.
		if (inputRecordDef == null)
			inputRecord = new NSRecord (Namespace.current());
		else
			inputRecord = NSRecord.createRecord (Namespace.current(), inputRecordDef);
		NSRecord outputRecord = null;
		if (outputRecordDef == null)
			outputRecord = new NSRecord (Namespace.current());
		else
			outputRecord = NSRecord.createRecord (Namespace.current(), outputRecordDef);
		AdapterServiceNode adapterService = AdapterServiceFactory.createAdapterService (pkg, nodeNSName, nodeProperties, connectionNode,
																																								  templateName, inputRecord, outputRecord, true);

		InteractionSpec configuredSpec = adapterService.getInteractionSpec();
		IData configuredSpecData = ClassHelper.javaBeanPropertiesToData (configuredSpec);
		// The configured spec is returned under the template name as its key. The update methods
		// key it by the service name instead.
		IDataUtil.put(cursor, templateName, configuredSpecData);
	}
	catch (DetailedServiceException de) {
		throw de;
	}
	catch (Throwable t) {
		throw DetailedServiceException.create(
				117,
				4030,
				nodeName,
				pipeline,
				t);
	}
	finally {
		cursor.destroy();
	}
}

/**
 * Update the given adapter service to use a different <code>ConnectionDataNode</code>
 *
 * @param pipeline com.wm.data.IData the input parameters for this service:
 *                 <code>serviceName</code> the fully qualified name of the adapter service, and
 *                 <code>adapterName</code> the name of the connection
 *                 <code>templateProperties</code> the configured JavaBean properties of the service
 */
public static void updateAdapterServiceConnection (IData pipeline)
	throws DetailedServiceException
{
	String	nodeName = null;
	IDataCursor	cursor = pipeline.getCursor();
	try {
		nodeName = IDataUtil.getString (cursor, "serviceName");
		String connectionName = IDataUtil.getString (cursor, "adapterName");
		IData nodeProperties = IDataUtil.getIData (cursor, "templateProperties");
		AdapterServiceNode serviceNode = getManager().getAdapterServiceNode(nodeName);
		// An unknown serviceName yields a null node here, and the resulting exception is reported
		// through the catch-all as 4048.
		serviceNode.updateService (connectionName, nodeProperties, true);
		
		// Update the description in the Store with the node's current values
		com.wm.app.b2b.server.Package pkg = (com.wm.app.b2b.server.Package) serviceNode.getPackage();
		// Done after the node is changed, so the stored description reflects the new connection
		// and properties.
		pkg.getStore().updateDescription (serviceNode.getNSName(), serviceNode.getNodeValues());

		InteractionSpec configuredSpec = serviceNode.getInteractionSpec();
		IData configuredSpecData = ClassHelper.javaBeanPropertiesToData (configuredSpec);
		IDataUtil.put(cursor, nodeName, configuredSpecData);
		
		// If we get here then everything is okay so we can register the node with the dependency manager
		NSDependencyManager.current().register(serviceNode);
	}
	catch (Throwable t) {
		throw DetailedServiceException.create(
				117,
				4048,
				nodeName,
				pipeline,
				t);
	}
	finally {
		cursor.destroy();
	}
}

/**
 * Update the given adapter service to use a new configuration
 *
 * @param pipeline com.wm.data.IData the input parameters for this service:
 *                 <code>serviceName</code> the fully qualified name of the adapter service, and
 *                 <code>templateProperties</code> the configured JavaBean properties of the service
 *                 <code>inputRecordDef</code> the record definition of the input signature, and
 *                 <code>outputRecordDef</code> the record definition of the output signature.
 */
public static void updateAdapterService (IData pipeline)
	throws DetailedServiceException
{
	String	nodeName = null;
	IDataCursor	cursor = pipeline.getCursor();
	try {
		nodeName = IDataUtil.getString (cursor, "serviceName");
		String connectionName = IDataUtil.getString (cursor, "adapterName");
		IData nodeProperties = IDataUtil.getIData (cursor, "templateProperties");

		IData inputRecordDef = IDataUtil.getIData(cursor, "inputRecordDef");
		IData outputRecordDef = IDataUtil.getIData(cursor, "outputRecordDef");
		AdapterServiceNode serviceNode = getManager().getAdapterServiceNode(nodeName);
		// The connection and properties are updated before the signature is adjusted with the same
		// properties.
		serviceNode.updateService (connectionName, nodeProperties, true);
		NSRecord inputRecord = null;
		if (inputRecordDef == null)
			inputRecord = new NSRecord (Namespace.current());
		else
			inputRecord = NSRecord.createRecord (Namespace.current(), inputRecordDef);
		NSRecord outputRecord = null;
		if (outputRecordDef == null)
			outputRecord = new NSRecord (Namespace.current());
		else
			outputRecord = NSRecord.createRecord (Namespace.current(), outputRecordDef);
		serviceNode.adjustServiceSignature(inputRecord, outputRecord, nodeProperties, true);
		
		// Update the description in the Store with the node's current values
		com.wm.app.b2b.server.Package pkg = (com.wm.app.b2b.server.Package) serviceNode.getPackage();
		pkg.getStore().updateDescription (serviceNode.getNSName(), serviceNode.getNodeValues());

		InteractionSpec configuredSpec = serviceNode.getInteractionSpec();
		IData configuredSpecData = ClassHelper.javaBeanPropertiesToData (configuredSpec);
		IDataUtil.put(cursor, nodeName, configuredSpecData);
		
		// If we get here then everything is okay so we can register the node with the dependency manager
		NSDependencyManager.current().register(serviceNode);
	}
	catch (Throwable t) {
		throw DetailedServiceException.create(
				117,
				4048,
				nodeName,
				pipeline,
				t);
	}
	finally {
		cursor.destroy();
	}
}

/**
 * Get the names of all adapter services
 */
public static void queryAdapterServices(IData pipeline)
	throws DetailedServiceException
{
	String[] adapterServiceNameList = getManager().getAdapterServiceNames();
	IDataCursor	cursor = pipeline.getCursor();
	IDataUtil.put(cursor, "adapterServiceNameList", adapterServiceNameList);
	cursor.destroy();
}

/**
 * Get the statistical data for all adapter services.
 */
public static void queryAdapterServiceStatistics (IData pipeline)
	throws DetailedServiceException
{
	// Statistics are gathered under the map lock into a separate IData. The pipeline is written
	// only after the lock is released.
	HashMap allAdapterServices = getManager().allAdapterServices;
	IData adapterServiceStatistics = IDataFactory.create();
	IDataCursor	cursor = adapterServiceStatistics.getCursor();
	synchronized (allAdapterServices) {
		Iterator serviceIterator = allAdapterServices.keySet().iterator();
		while (serviceIterator.hasNext()) {
			String serviceName = (String) serviceIterator.next();
			ARTNSService service = (ARTNSService) allAdapterServices.get(serviceName);
			// Each service name becomes a key in the result, holding that service's statistics.
			IDataUtil.put(cursor, serviceName, service.getStatisticData());
		}
	}
	cursor.destroy();
	IDataCursor pipelineCursor = pipeline.getCursor();
	IDataUtil.put(pipelineCursor, "adapterServiceStatistics", adapterServiceStatistics);
	pipelineCursor.destroy();
}

/**
 * Get the node properties of the given Adapter-based service, and pass them as an IData object.
 */
public static void queryAdapterServiceData (IData pipeline)
	throws DetailedServiceException
{
	IDataCursor pipelineCursor = pipeline.getCursor();
	String nodeName = IDataUtil.getString(pipelineCursor, "nodeName");
	NSNode node = Namespace.current().getNode(nodeName);
	if (node == null) {
		throw DetailedServiceException.create (
				117,
				4032,
				nodeName == null ? "<???>" : nodeName,
				pipeline);
	}
	// ARTNSService is tested before ARTNSNode, so a node matching both is returned as
	// adapterServiceData. The output key tells the caller which kind of node was found.
	if (node instanceof ARTNSService) {
		ARTNSService serviceNode = (ARTNSService) node;
		pipelineCursor.insertAfter("adapterServiceData", serviceNode.toIData());
	} else if (node instanceof ARTNSNode) {
		ARTNSNode irtNode = (ARTNSNode) node;
		pipelineCursor.insertAfter("adapterRuntimeNodeData", irtNode.nodePropertiesToIData());
	} else
		pipelineCursor.insertAfter("nodeData", node.getValues());
	pipelineCursor.destroy();
}

/**
 * Get the values of the given namespace node, and pass them as an IData object.
 */
public static void queryNodeData (IData pipeline)
	throws DetailedServiceException
{
	IDataCursor pipelineCursor = pipeline.getCursor();
	String nodeName = IDataUtil.getString(pipelineCursor, "nodeName");
	NSNode node = Namespace.current().getNode(nodeName);
	if (node == null) {
		throw DetailedServiceException.create (
				117,
				4032,
				nodeName == null ? "<???>" : nodeName,
				pipeline);
	}
	pipelineCursor.insertAfter("nodeData", node.getValues());
	pipelineCursor.destroy();
}

/**
 * Returns true as soon as any cached service uses the given alias. Only the alias is compared, and
 * it must be non-null because equals is called on it.
 */
static boolean isConnectionUsed(String adapterTypeName,
                                String connectionAlias) {
	HashMap allAdapterServices = getManager().allAdapterServices;
	synchronized (allAdapterServices) {
		Iterator cacheIterator = allAdapterServices.values().iterator();
		while (cacheIterator.hasNext()) {
			AdapterServiceNode node = (AdapterServiceNode) cacheIterator.next();
			if (connectionAlias.equals(node.getConnectionName()))
				return true;
		}
	}
	return false;
}
}
