// Stand-in for the webMethods Integration Server API: the server's namespace of nodes.
package com.wm.app.b2b.server.ns;

import com.wm.app.b2b.server.FlowSvcImpl;
import com.wm.app.b2b.server.Package;
import com.wm.lang.flow.FlowService;
import com.wm.lang.ns.NSException;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSServiceType;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;

/**
 * The registry of the nodes by full name, and of the node factories by node type.
 * A node that comes in (putNode, makeNode) is told register(); one that leaves is told
 * unregister(). deleteNode also removes the node's description from its package store.
 */
public class Namespace extends com.wm.lang.ns.Namespace
{
	private static final Namespace current = new Namespace();

	private final LinkedHashMap<String, NSNode> nodes = new LinkedHashMap<String, NSNode>();
	private final Hashtable<String, NSPluginNodeFactory> factories = new Hashtable<String, NSPluginNodeFactory>();

	private Namespace()
	{
	}

	public static Namespace current()
	{
		return current;
	}

	public NSNode getNode(NSName name)
	{
		return name == null ? null : getNode(name.getFullName());
	}

	public synchronized NSNode getNode(String name)
	{
		return name == null ? null : nodes.get(name);
	}

	public boolean nodeExists(NSName name)
	{
		return getNode(name) != null;
	}

	/**
	 * Puts the node into the namespace as a node of the package, and tells it register().
	 * A different node of the same name is taken out first (and told unregister()).
	 */
	public void putNode(NSNode node, Package pkg)
	{
		if (node == null || node.getNSName() == null) throw new IllegalArgumentException("a node without a name cannot be put into the namespace");
		if (pkg != null) node.setPackage(pkg);
		NSNode old;
		synchronized (this) {
			old = nodes.put(node.getNSName().getFullName(), node);
		}
		if (old == node) return;
		if (old != null) tell(old, false);
		tell(node, true);
	}

	/** Puts the node into the namespace as a node of its own package. */
	public void makeNode(NSNode node)
	{
		putNode(node, node.getPackage() instanceof Package ? (Package) node.getPackage() : null);
	}

	/**
	 * Takes the node out of the namespace (telling it unregister()) and removes its description
	 * from its package store.
	 */
	public void deleteNode(NSNode node) throws NSException
	{
		if (node == null || node.getNSName() == null) throw new NSException("no node to delete");
		removeNode(node);
		if (node.getPackage() instanceof Package) {
			((Package) node.getPackage()).getStore().deleteDescription(node.getNSName());
		}
	}

	/** A new flow service node (not yet in the namespace). */
	public NSNode createService(Package pkg, NSName name, NSServiceType type)
	{
		if (type != null && !FlowService.SVC_FLOW.equals(type)) throw new IllegalArgumentException("cannot create a service of type " + type);
		return new FlowSvcImpl(pkg, name);
	}

	// ---- the stand-in's own registry of node factories and package nodes

	/** Registers the factory of the nodes of type factory.getNSType(). */
	public void registerFactory(NSPluginNodeFactory factory)
	{
		factories.put(factory.getNSType(), factory);
	}

	/** The factory of the nodes of this type, or null. */
	public NSPluginNodeFactory getFactory(String type)
	{
		return type == null ? null : factories.get(type);
	}

	/** Takes the node out of the namespace and tells it unregister(); its description stays. */
	public void removeNode(NSNode node)
	{
		boolean removed;
		synchronized (this) {
			String key = node.getNSName().getFullName();
			removed = nodes.get(key) == node;
			if (removed) nodes.remove(key);
		}
		if (removed) tell(node, false);
	}

	/** The nodes of the package, in the order they came in (all nodes without a package for null). */
	public synchronized Vector<NSNode> getNodes(Package pkg)
	{
		Vector<NSNode> v = new Vector<NSNode>();
		for (NSNode n : nodes.values()) {
			if (n.getPackage() == pkg) v.add(n);
		}
		return v;
	}

	/** Every node, in the order they came in. */
	public synchronized List<NSNode> getAllNodes()
	{
		return new ArrayList<NSNode>(nodes.values());
	}

	private static void tell(NSNode node, boolean register)
	{
		try {
			if (register) node.register();
			else node.unregister();
		} catch (Throwable t) {
			System.err.println("node " + node.getNSName() + ": " + (register ? "register" : "unregister") + " failed: " + t);
		}
	}
}
