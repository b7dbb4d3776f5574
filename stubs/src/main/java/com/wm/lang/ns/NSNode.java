// Stand-in for the webMethods Integration Server API: a node of the namespace.
package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.util.Values;

/**
 * A namespace node: its name, package, namespace and its description (Values).
 * getValues() hands out a fresh Values: the stored description with "node_nsName",
 * "node_pkg" and "node_type" brought up to date.
 */
public abstract class NSNode
{
	private Namespace namespace;
	private NSPackage pkg;
	private NSName nsName;
	private Values values;

	protected NSNode(Namespace ns, NSPackage pkg, NSName name, Values v)
	{
		this.namespace = ns;
		this.pkg = pkg;
		this.nsName = name;
		this.values = v;
	}

	protected NSNode(Namespace ns, Values v)
	{
		this.namespace = ns;
		this.values = v;
		if (v != null) this.nsName = NSName.create(v.getString("node_nsName"));
	}

	public NSName getNSName()
	{
		return nsName;
	}

	public void setNSName(NSName name)
	{
		this.nsName = name;
	}

	public NSPackage getPackage()
	{
		return pkg;
	}

	public void setPackage(NSPackage pkg)
	{
		this.pkg = pkg;
	}

	public Namespace getNamespace()
	{
		return namespace;
	}

	/** The node type; by default the "node_type" of the description. */
	public NSType getNodeTypeObj()
	{
		String t = values == null ? null : values.getString("node_type");
		return t == null ? null : NSType.create(t);
	}

	public Values getValues()
	{
		Values v = new Values();
		com.wm.data.IDataUtil.append(values, v);
		if (nsName != null) v.put("node_nsName", nsName.getFullName());
		if (pkg != null) v.put("node_pkg", pkg.getName());
		NSType t = getNodeTypeObj();
		if (t != null) v.put("node_type", t.getType());
		return v;
	}

	public void setValues(Values v)
	{
		this.values = v;
		if (nsName == null && v != null) nsName = NSName.create(v.getString("node_nsName"));
	}

	public IData getAsData()
	{
		return getValues();
	}

	/** The nodes this node depends on, or null. */
	public NSReference[] getDependencies()
	{
		return null;
	}

	/** Called by the namespace when the node comes into it. */
	public boolean register()
	{
		return true;
	}

	/** Called by the namespace when the node leaves it. */
	public boolean unregister()
	{
		return true;
	}
}
