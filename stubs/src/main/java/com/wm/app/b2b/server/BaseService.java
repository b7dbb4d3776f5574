// Stand-in for the webMethods Integration Server API: a service node the server can run.
package com.wm.app.b2b.server;

import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSServiceType;
import com.wm.lang.ns.NSSignature;
import com.wm.lang.ns.NSType;
import com.wm.util.Values;

/**
 * A service node: Service.doInvoke runs it through baseInvoke(IData).
 * Its description (getValues / getNodeValues) carries "svc_type", "svc_subtype",
 * "stateless", "caching", "prefetch" and "svc_sig" {sig_in, sig_out} (record forms, see NSRecord),
 * and setValues / setNodeValues restore them, signature included.
 */
public abstract class BaseService extends NSService
{
	private boolean stateless;
	private boolean cacheEnabled;
	private boolean prefetchEnabled;
	private String packageName;

	public BaseService(Package pkg, NSName name, NSServiceType type)
	{
		super(Namespace.current(), pkg, name, type);
		this.packageName = pkg == null ? null : pkg.getName();
	}

	/**
	 * Runs the service on the pipeline and returns it. By default it runs the Values form.
	 */
	public IData baseInvoke(IData pipeline) throws Exception
	{
		Values v = Values.use(pipeline);
		Values out = baseInvoke(v);
		if (out != null && out != pipeline) IDataUtil.merge(out, pipeline);
		return pipeline;
	}

	/** Runs the service on a Values pipeline; a service must override one of the two forms. */
	public Values baseInvoke(Values pipeline) throws Exception
	{
		throw new ServiceException("the service " + getNSName() + " has no implementation that can run here");
	}

	/** The node type is the service type ("AdapterService", "flow", "java", ...). */
	public NSType getNodeTypeObj()
	{
		NSServiceType t = getServiceType();
		return t == null ? null : NSType.create(t.getType());
	}

	public Values getValues()
	{
		Values v = super.getValues();
		putServiceValues(v);
		return v;
	}

	public void setValues(Values v)
	{
		super.setValues(v);
		readServiceValues(v);
	}

	/** The description to persist. */
	public Values getNodeValues()
	{
		Values v = super.getValues();
		putServiceValues(v);
		return v;
	}

	/** Restores the node from its persisted description. */
	public void setNodeValues(Values v)
	{
		super.setValues(v);
		readServiceValues(v);
	}

	public boolean register()
	{
		return true;
	}

	public boolean unregister()
	{
		return true;
	}

	/** Access control is not checked by the stand-in. */
	public void initAcl()
	{
	}

	public void setStateless(boolean stateless)
	{
		this.stateless = stateless;
	}

	public boolean isCacheEnabled()
	{
		return cacheEnabled;
	}

	public void enableCache()
	{
		cacheEnabled = true;
	}

	public boolean isPrefetchEnabled()
	{
		return prefetchEnabled;
	}

	public void enablePrefetch()
	{
		prefetchEnabled = true;
	}

	public String getPackageName()
	{
		return packageName;
	}

	public void setPackageName(String packageName)
	{
		this.packageName = packageName;
	}

	private void putServiceValues(Values v)
	{
		NSServiceType t = getServiceType();
		if (t != null) {
			v.put("svc_type", t.getType());
			v.put("svc_subtype", t.getSubtype());
		}
		v.put("stateless", String.valueOf(stateless));
		v.put("caching", String.valueOf(cacheEnabled));
		v.put("prefetch", String.valueOf(prefetchEnabled));
		NSSignature sig = getSignature();
		if (sig != null) {
			IData s = IDataFactory.create();
			IDataCursor c = s.getCursor();
			if (sig.getInput() != null) IDataUtil.put(c, "sig_in", sig.getInput().getAsData());
			if (sig.getOutput() != null) IDataUtil.put(c, "sig_out", sig.getOutput().getAsData());
			c.destroy();
			v.put("svc_sig", s);
		}
	}

	private void readServiceValues(Values v)
	{
		if (v == null) return;
		IDataCursor c = v.getCursor();
		stateless = IDataUtil.getBoolean(c, "stateless", stateless);
		cacheEnabled = IDataUtil.getBoolean(c, "caching", cacheEnabled);
		prefetchEnabled = IDataUtil.getBoolean(c, "prefetch", prefetchEnabled);
		IData s = IDataUtil.getIData(c, "svc_sig");
		c.destroy();
		if (s != null) {
			IDataCursor sc = s.getCursor();
			NSRecord in = NSRecord.createRecord(getNamespace(), IDataUtil.getIData(sc, "sig_in"));
			NSRecord out = NSRecord.createRecord(getNamespace(), IDataUtil.getIData(sc, "sig_out"));
			sc.destroy();
			setSignature(new NSSignature(in, out));
		}
	}
}
