// Stand-in for the webMethods Integration Server API: the registry of loaded packages.
package com.wm.app.b2b.server;

import com.wm.app.b2b.server.ns.NSPluginNodeFactory;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSReference;
import com.wm.util.Values;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The loaded packages, in load order, and the package listeners. Loading a package puts its
 * service table's services into the namespace, registers its node factories, reads back the
 * nodes its store saved (through the factory of each node's type) and runs its startup
 * services; PackageListeners hear preload/postload and preunload/postunload around it.
 */
public class PackageManager
{
	private static final LinkedHashMap<String, Package> packages = new LinkedHashMap<String, Package>();
	private static final Vector<PackageListener> listeners = new Vector<PackageListener>();

	/** The loaded package of that name, or null. */
	public static Package getPackage(String name)
	{
		if (name == null) return null;
		synchronized (packages) {
			return packages.get(name);
		}
	}

	/** The package's nodes in the namespace. */
	public static Vector<NSNode> getNodes(Package pkg)
	{
		return Namespace.current().getNodes(pkg);
	}

	/** The stand-in always runs online. */
	public static boolean isOffline()
	{
		return false;
	}

	public static void addPackageListener(PackageListener l)
	{
		if (l != null && !listeners.contains(l)) listeners.add(l);
	}

	/** Puts the service into the namespace as a node of the package; persist also saves its description. */
	public static void registerBaseService(Package pkg, BaseService service, boolean persist) throws IOException
	{
		if (service.getPackage() == null) service.setPackage(pkg);
		if (persist) pkg.getStore().addToNode(service.getNSName(), "node.ndf", service.getNodeValues());
		Namespace.current().putNode(service, pkg);
	}

	// ---- loading and unloading, driven by Server

	static List<Package> getPackages()
	{
		synchronized (packages) {
			return new ArrayList<Package>(packages.values());
		}
	}

	static void load(Package pkg)
	{
		String name = pkg.getName();
		pkg.getDir().mkdirs();
		new File(pkg.getDir(), "config").mkdirs();
		tell(name, 0);
		synchronized (packages) {
			packages.put(name, pkg);
		}
		Namespace ns = Namespace.current();
		ServiceTable table = pkg.getServiceTable();

		for (Map.Entry<String, String> e : table.services.entrySet()) {
			String target = e.getValue();
			int dot = target.lastIndexOf('.');
			if (dot <= 0 || NSName.create(e.getKey()).getInterfaceNSName() == null) {
				System.err.println("package " + name + ": bad service line: " + e.getKey() + " = " + target);
				continue;
			}
			ns.putNode(new JavaService(pkg, NSName.create(e.getKey()), target.substring(0, dot), target.substring(dot + 1)), pkg);
		}

		for (Map.Entry<String, String> e : table.nodeTypes.entrySet()) {
			try {
				Object f = Class.forName(e.getValue(), true, Server.classLoader()).getDeclaredConstructor().newInstance();
				NSPluginNodeFactory factory = (NSPluginNodeFactory) f;
				if (!e.getKey().equals(factory.getNSType())) {
					System.err.println("package " + name + ": factory " + e.getValue() + " makes nodes of type " + factory.getNSType() + ", not " + e.getKey());
				}
				ns.registerFactory(factory);
			} catch (Throwable t) {
				System.err.println("package " + name + ": node type " + e.getKey() + ": factory " + e.getValue() + " cannot be made: " + t);
			}
		}

		for (PackageStore.Entry e : pkg.getStore().readAll()) {
			loadNode(pkg, e);
		}

		for (String s : table.startup) {
			try {
				Service.doInvoke(NSName.create(s), IDataFactory.create());
			} catch (Throwable t) {
				System.err.println("startup service " + s + " failed: " + describe(t));
			}
		}
		tell(name, 1);
	}

	private static void loadNode(Package pkg, PackageStore.Entry e)
	{
		Namespace ns = Namespace.current();
		Values desc = Values.use(e.description);
		String type = desc.getString("node_type");
		if ("node.idf".equals(e.fileName) || "interface".equals(type)) return;
		try {
			if (NSRecord.TYPE.getType().equals(type)) {
				Object def = desc.get("record");
				NSRecord r = NSRecord.createRecord(ns, def instanceof IData ? (IData) def : desc);
				r.setNSName(e.name);
				ns.putNode(r, pkg);
				return;
			}
			ns.putNode(createNode(pkg, e.name, type, desc), pkg);
		} catch (Throwable t) {
			System.err.println("package " + pkg.getName() + ": node " + e.name + " not loaded: " + describe(t));
		}
	}

	/** Makes a node from its description through the factory of its type. */
	static NSNode createNode(Package pkg, NSName name, String type, Values def) throws ServiceException
	{
		NSPluginNodeFactory f = Namespace.current().getFactory(type);
		if (f == null) throw new ServiceException("no node factory for node type " + type);
		NSNode node = f.createFromNodeDef(pkg, name, def);
		if (node == null) throw new ServiceException("the factory of node type " + type + " made no node " + name);
		if (node.getNSName() == null) node.setNSName(name);
		return node;
	}

	/**
	 * Unloads the package at server shutdown: its nodes leave the namespace (their descriptions
	 * stay), the last loaded first but each after the nodes left that depend on it; the package
	 * is still registered while postunload is heard.
	 */
	static void unload(Package pkg)
	{
		String name = pkg.getName();
		tell(name, 2);
		Namespace ns = Namespace.current();
		List<NSNode> left = new ArrayList<NSNode>(ns.getNodes(pkg));
		while (!left.isEmpty()) {
			int i = left.size() - 1;
			while (i > 0 && isNeeded(left.get(i), left)) i--;
			if (isNeeded(left.get(i), left)) i = left.size() - 1;
			ns.removeNode(left.remove(i));
		}
		tell(name, 3);
		synchronized (packages) {
			packages.remove(name);
		}
	}

	/** Whether another of the nodes names the node among its dependencies. */
	private static boolean isNeeded(NSNode node, List<NSNode> nodes)
	{
		for (NSNode n : nodes) {
			if (n != node && dependsOn(n, node.getNSName())) return true;
		}
		return false;
	}

	/** Whether the node names the other among its dependencies (NSNode.getDependencies). */
	static boolean dependsOn(NSNode node, NSName other)
	{
		NSReference[] deps;
		try {
			deps = node.getDependencies();
		} catch (Throwable t) {
			return false;
		}
		for (int i = 0; deps != null && i < deps.length; i++) {
			if (deps[i] != null && other.equals(deps[i].getReference())) return true;
		}
		return false;
	}

	private static void tell(String pkgName, int what)
	{
		PackageListener[] ls = listeners.toArray(new PackageListener[0]);
		for (PackageListener l : ls) {
			try {
				switch (what) {
				case 0: l.preload(pkgName); break;
				case 1: l.postload(pkgName); break;
				case 2: l.preunload(pkgName); break;
				default: l.postunload(pkgName); break;
				}
			} catch (Throwable t) {
				System.err.println("package listener failed on package " + pkgName + ": " + describe(t));
			}
		}
	}

	static String describe(Throwable t)
	{
		String m = t.getMessage();
		return t.getClass().getName() + (m == null ? "" : ": " + m);
	}
}
