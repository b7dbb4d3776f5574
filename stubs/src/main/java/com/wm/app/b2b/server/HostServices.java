// Stand-in for the webMethods Integration Server API: the host's own services the runtime invokes.
package com.wm.app.b2b.server;

import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.util.Values;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * The services of the host: they are put into the namespace at the start like any other
 * service, without a package.
 */
class HostServices
{
	static final String[][] SERVICES = {
		{ "wm.server.ns:makeNode", "makeNode" },
		{ "wm.server.ns:deleteNode", "deleteNode" },
		{ "wm.server.ns.dependency:getDependent", "getDependent" },
		{ "wm.server.packages:packageList", "packageList" },
		{ "wm.server.packages:addDepend", "addDepend" },
		{ "wm.server.ui:addMenu", "addMenu" },
		{ "wm.server.ui:removeMenu", "removeMenu" },
		{ "pub.web:stringToDocument", "stringToDocument" },
		{ "pub.web:documentToRecord", "documentToRecord" },
		{ "wm.server.deployer:extract", "extract", "com.wm.app.b2b.server.deployer.handlers.Deployer" },
		{ "wm.server.deployer:deploy", "deploy", "com.wm.app.b2b.server.deployer.handlers.Deployer" },
		{ "wm.server.deployer:delete", "delete", "com.wm.app.b2b.server.deployer.handlers.Deployer" },
		{ "wm.server.ism:view", "ismView" },
		{ "pub.cache:put", "cachePut" },
		{ "pub.cache:get", "cacheGet" },
	};

	static void register()
	{
		Namespace ns = Namespace.current();
		for (int i = 0; i < SERVICES.length; i++) {
			String cls = SERVICES[i].length > 2 ? SERVICES[i][2] : HostServices.class.getName();
			ns.putNode(new JavaService(null, NSName.create(SERVICES[i][0]), cls, SERVICES[i][1]), null);
		}
	}

	/**
	 * Makes a node from its description (node_nsName, node_pkg, node_type and the node's own
	 * keys) through the factory of its type, saves the node's description in the package store
	 * and puts the node into the namespace.
	 */
	public static void makeNode(IData pipeline) throws Exception
	{
		IDataCursor c = pipeline.getCursor();
		String nodeName = IDataUtil.getString(c, "node_nsName");
		String pkgName = IDataUtil.getString(c, "node_pkg");
		String type = IDataUtil.getString(c, "node_type");
		c.destroy();
		if (nodeName == null) throw new ServiceException("makeNode: node_nsName is missing");
		Package pkg = PackageManager.getPackage(pkgName);
		if (pkg == null) throw new ServiceException("makeNode: package " + pkgName + " is not loaded");
		NSName name = NSName.create(nodeName);
		Namespace ns = Namespace.current();
		if (ns.nodeExists(name)) throw new ServiceException("makeNode: node " + name + " already exists");
		Values def = new Values();
		IDataUtil.copy(pipeline, def);
		NSNode node = PackageManager.createNode(pkg, name, type, def);
		if (node.getPackage() == null) node.setPackage(pkg);
		pkg.getStore().addToNode(name, "node.ndf", node instanceof BaseService ? ((BaseService) node).getNodeValues() : node.getValues());
		ns.putNode(node, pkg);
	}

	/**
	 * Deletes the node node_nsName: it leaves the namespace and its description is removed from
	 * its package store (or from node_pkg's store when the node is not in the namespace).
	 * A node that is nowhere is no error.
	 */
	public static void deleteNode(IData pipeline) throws Exception
	{
		IDataCursor c = pipeline.getCursor();
		String nodeName = IDataUtil.getString(c, "node_nsName");
		String pkgName = IDataUtil.getString(c, "node_pkg");
		c.destroy();
		if (nodeName == null) throw new ServiceException("deleteNode: node_nsName is missing");
		NSName name = NSName.create(nodeName);
		Namespace ns = Namespace.current();
		NSNode node = ns.getNode(name);
		if (node != null) {
			ns.deleteNode(node);
		}
		Package pkg = PackageManager.getPackage(pkgName);
		if (pkg != null) pkg.getStore().deleteDescription(name);
	}

	/**
	 * The nodes that depend on "node": dependent {referencedBy[] {name = "<pkg>/<node name>"}}.
	 */
	public static void getDependent(IData pipeline) throws Exception
	{
		IDataCursor c = pipeline.getCursor();
		String nodeName = IDataUtil.getString(c, "node");
		NSName name = NSName.create(nodeName);
		List<IData> refs = new ArrayList<IData>();
		for (NSNode n : Namespace.current().getAllNodes()) {
			if (!PackageManager.dependsOn(n, name)) continue;
			String pkg = n.getPackage() == null ? "" : n.getPackage().getName();
			refs.add(IDataFactory.create(new Object[][] { { "name", pkg + "/" + n.getNSName().getFullName() } }));
		}
		IData dependent = IDataFactory.create(new Object[][] {
			{ "name", nodeName },
			{ "referencedBy", refs.toArray(new IData[refs.size()]) } });
		IDataUtil.put(c, "dependent", dependent);
		c.destroy();
	}

	/** packages[] {name, enabled = "true"} of the loaded packages, in load order. */
	public static void packageList(IData pipeline)
	{
		List<Package> pkgs = PackageManager.getPackages();
		Values[] list = new Values[pkgs.size()];
		for (int i = 0; i < list.length; i++) {
			list[i] = new Values(new Object[][] { { "name", pkgs.get(i).getName() }, { "enabled", "true" } });
		}
		IDataCursor c = pipeline.getCursor();
		IDataUtil.put(c, "packages", list);
		c.destroy();
	}

	/** Puts key = value into the cache cacheName of the cache manager cacheManagerName. */
	public static void cachePut(IData pipeline) throws Exception
	{
		IDataCursor c = pipeline.getCursor();
		cache(c).put(new net.sf.ehcache.Element(IDataUtil.get(c, "key"), IDataUtil.get(c, "value")));
		c.destroy();
	}

	/** Reads key from the cache cacheName of the cache manager cacheManagerName into value (null if absent). */
	public static void cacheGet(IData pipeline) throws Exception
	{
		IDataCursor c = pipeline.getCursor();
		net.sf.ehcache.Element e = cache(c).get(IDataUtil.get(c, "key"));
		IDataUtil.put(c, "value", e == null ? null : e.getObjectValue());
		c.destroy();
	}

	private static net.sf.ehcache.Ehcache cache(IDataCursor c) throws ServiceException
	{
		String managerName = IDataUtil.getString(c, "cacheManagerName");
		String cacheName = IDataUtil.getString(c, "cacheName");
		net.sf.ehcache.CacheManager manager = com.wm.app.b2b.server.cache.CacheManagerUtil.getCacheManager(managerName);
		net.sf.ehcache.Ehcache cache = manager == null || cacheName == null ? null : manager.getEhcache(cacheName);
		if (cache == null) throw new ServiceException("no cache " + cacheName + " in cache manager " + managerName);
		return cache;
	}

	/** Package dependencies are not checked by the stand-in. */
	public static void addDepend(IData pipeline)
	{
	}

	/** The stand-in has no admin pages to add menus to. */
	public static void addMenu(IData pipeline)
	{
	}

	public static void removeMenu(IData pipeline)
	{
	}

	/** Parses XML ($filestream, in encoding) into node (a DOM Document). */
	public static void stringToDocument(IData pipeline) throws Exception
	{
		IDataCursor c = pipeline.getCursor();
		InputSource src = new InputSource((InputStream) IDataUtil.get(c, "$filestream"));
		String encoding = IDataUtil.getString(c, "encoding");
		if (encoding != null) src.setEncoding(encoding);
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		IDataUtil.put(c, "node", f.newDocumentBuilder().parse(src));
		c.destroy();
	}

	/**
	 * Turns node (a DOM Document) into boundNode: each element becomes a key holding its text
	 * or, when it has attributes or child elements, an IData (attributes as "@name", text as
	 * "*body"); a repeated element is a repeated key.
	 */
	public static void documentToRecord(IData pipeline) throws Exception
	{
		IDataCursor c = pipeline.getCursor();
		Element root = ((Document) IDataUtil.get(c, "node")).getDocumentElement();
		IDataUtil.put(c, "boundNode", IDataFactory.create(new Object[][] { { root.getNodeName(), elementValue(root) } }));
		c.destroy();
	}

	private static Object elementValue(Element e)
	{
		IData d = IDataFactory.create();
		IDataCursor c = d.getCursor();
		NamedNodeMap attrs = e.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			c.insertAfter("@" + attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
		}
		StringBuilder text = new StringBuilder();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				c.insertAfter(n.getNodeName(), elementValue((Element) n));
			} else if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
				text.append(n.getNodeValue());
			}
		}
		String body = text.toString().trim();
		boolean leaf = IDataUtil.size(c) == 0;
		if (!leaf && body.length() > 0) c.insertAfter("*body", body);
		c.destroy();
		return leaf ? body : d;
	}

	/** The ISM monitoring host is not rebuilt: the lists of ISMNodeManager, each node with the values of its getters. */
	private static final String[][] ISM_LISTS = {
		{ "connections", "getConnections" },
		{ "adapterServices", "getAdapterServices" },
		{ "pollingNotifications", "getPollingNotifications" },
		{ "listenerNotifications", "getListenerNotifications" },
		{ "listeners", "getListeners" },
	};

	/**
	 * The monitoring view: for each list of com.wm.pkg.art.ism.ISMNodeManager, the nodes with
	 * name first, then the values of their other public getters without arguments, by name.
	 */
	public static void ismView(IData pipeline) throws Exception
	{
		Class<?> manager = Class.forName("com.wm.pkg.art.ism.ISMNodeManager", true, Server.classLoader());
		IDataCursor c = pipeline.getCursor();
		for (String[] list : ISM_LISTS) {
			Object[] nodes = (Object[]) invoke(manager.getMethod(list[1]), null);
			IData[] view = new IData[nodes == null ? 0 : nodes.length];
			for (int i = 0; i < view.length; i++) {
				view[i] = IDataFactory.create();
				IDataCursor vc = view[i].getCursor();
				vc.insertAfter("name", invoke(nodes[i].getClass().getMethod("getName"), nodes[i]));
				java.util.TreeMap<String, java.lang.reflect.Method> getters = new java.util.TreeMap<String, java.lang.reflect.Method>();
				for (java.lang.reflect.Method m : nodes[i].getClass().getMethods()) {
					String n = m.getName();
					int p = n.startsWith("get") ? 3 : n.startsWith("is") ? 2 : 0;
					if (p == 0 || m.getParameterCount() != 0 || m.getDeclaringClass() == Object.class || n.equals("getName")) continue;
					getters.put(Character.toLowerCase(n.charAt(p)) + n.substring(p + 1), m);
				}
				for (Map.Entry<String, java.lang.reflect.Method> g : getters.entrySet()) {
					vc.insertAfter(g.getKey(), String.valueOf(invoke(g.getValue(), nodes[i])));
				}
				vc.destroy();
			}
			IDataUtil.put(c, list[0], view);
		}
		c.destroy();
	}

	private static Object invoke(java.lang.reflect.Method m, Object target) throws Exception
	{
		try {
			return m.invoke(target);
		} catch (java.lang.reflect.InvocationTargetException e) {
			Throwable t = e.getCause();
			if (t instanceof Exception) throw (Exception) t;
			throw new ServiceException(m.getDeclaringClass().getSimpleName() + "." + m.getName() + " failed: " + t, t);
		}
	}
}
