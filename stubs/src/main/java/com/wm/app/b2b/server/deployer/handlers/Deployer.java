// Stand-in for the webMethods Integration Server API: the Deployer's part for one asset, as host services of the start.
package com.wm.app.b2b.server.deployer.handlers;

import com.softwareag.is.metadata.assets.Asset;
import com.softwareag.is.metadata.assets.AssetFactory;
import com.webmethods.deployer.common.acdl.AcdlReportMessage;
import com.wm.app.b2b.server.Package;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.b2b.server.deployer.config.ComponentConfig;
import com.wm.app.b2b.server.deployer.config.CompositeConfig;
import com.wm.app.b2b.server.deployer.config.PropertyConfig;
import com.wm.app.b2b.server.deployer.utils.DeployerUtils;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSNode;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

/**
 * The Deployer is a host that is not rebuilt. These services play its part for one asset (a
 * namespace node, named by its full name) with the asset handlers on the classpath
 * (java.util.ServiceLoader of AbstractAssetHandler):
 * <pre>
 * wm.server.deployer:extract name=...                        component, referencedBy[], messages[]
 * wm.server.deployer:deploy name=... properties/key=value ...  component, messages[]
 * wm.server.deployer:delete name=... type=...                   messages[]
 * </pre>
 * extract makes the asset's component (its properties and references) and lists the assets
 * that refer to it; deploy extracts it again, sets the given property values and runs the
 * handler's preDeploy and postDeploy with it; delete has the handler delete the asset of that
 * implementation type. messages are the handler's report messages.
 */
public class Deployer
{
	public static void extract(IData pipeline) throws Exception
	{
		String name = string(pipeline, "name");
		List<AcdlReportMessage> messages = new ArrayList<AcdlReportMessage>();
		NSNode node = Namespace.current().getNode(DeployerUtils.formNSNameFromAssetName(name));
		IDataCursor c = pipeline.getCursor();
		for (AbstractAssetHandler h : handlers()) {
			if (node == null) {
				h.getAssetReferences(name, name, null, messages);
				continue;
			}
			ComponentConfig component = h.extract(asset(node), messages);
			if (component == null) continue;
			List<IData> refs = h.getAssetReferences(name, component.getDisplayName(),
				component.getImplementation().getType(), messages);
			IDataUtil.put(c, "component", toIData(component));
			IDataUtil.put(c, "referencedBy", refs.toArray(new IData[refs.size()]));
			break;
		}
		IDataUtil.put(c, "messages", toStrings(messages));
		c.destroy();
	}

	public static void deploy(IData pipeline) throws Exception
	{
		String name = string(pipeline, "name");
		NSNode node = Namespace.current().getNode(DeployerUtils.formNSNameFromAssetName(name));
		if (node == null) throw new ServiceException("deploy: asset " + name + " does not exist");
		IDataCursor c = pipeline.getCursor();
		IData values = IDataUtil.getIData(c, "properties");
		List<AcdlReportMessage> messages = new ArrayList<AcdlReportMessage>();
		for (AbstractAssetHandler h : handlers()) {
			ComponentConfig component = h.extract(asset(node), messages);
			if (component == null) continue;
			if (values != null) {
				IDataCursor vc = values.getCursor();
				while (vc.next()) {
					component.setProperty(vc.getKey(), String.valueOf(vc.getValue()));
				}
				vc.destroy();
			}
			CompositeConfig composite = new CompositeConfig();
			composite.getComponents().add(component);
			h.preDeploy(composite, messages);
			h.postDeploy(composite, messages);
			IDataUtil.put(c, "component", toIData(component));
			break;
		}
		IDataUtil.put(c, "messages", toStrings(messages));
		c.destroy();
	}

	public static void delete(IData pipeline) throws Exception
	{
		String name = string(pipeline, "name");
		String type = string(pipeline, "type");
		List<AcdlReportMessage> messages = new ArrayList<AcdlReportMessage>();
		boolean handled = false;
		for (AbstractAssetHandler h : handlers()) {
			if (h.addAsset(type)) {
				h.deleteAsset(type, name, messages);
				handled = true;
				break;
			}
		}
		if (!handled) throw new ServiceException("delete: no asset handler for type " + type);
		IDataCursor c = pipeline.getCursor();
		IDataUtil.put(c, "messages", toStrings(messages));
		c.destroy();
	}

	private static String string(IData pipeline, String key) throws ServiceException
	{
		IDataCursor c = pipeline.getCursor();
		String s = IDataUtil.getString(c, key);
		c.destroy();
		if (s == null || s.length() == 0) throw new ServiceException("the input " + key + " is missing");
		return s;
	}

	private static Iterable<AbstractAssetHandler> handlers()
	{
		return ServiceLoader.load(AbstractAssetHandler.class, Deployer.class.getClassLoader());
	}

	private static Asset asset(NSNode node) throws Exception
	{
		return new AssetFactory().create(node, (Package) node.getPackage());
	}

	private static IData toIData(ComponentConfig component)
	{
		List<PropertyConfig> props = component.getProperties();
		IData[] p = new IData[props.size()];
		for (int i = 0; i < p.length; i++) {
			PropertyConfig pc = props.get(i);
			p[i] = IDataFactory.create(new Object[][] {
				{"name", pc.getName()}, {"value", pc.getValue()}, {"secure", String.valueOf(pc.isSecure())}});
		}
		List<String[]> refs = component.getReferences();
		String[] r = new String[refs.size()];
		for (int i = 0; i < r.length; i++) {
			r[i] = refs.get(i)[2];
		}
		return IDataFactory.create(new Object[][] {
			{"name", component.getDisplayName()},
			{"type", component.getImplementation().getType()},
			{"properties", p},
			{"references", r}});
	}

	private static String[] toStrings(List<AcdlReportMessage> messages)
	{
		String[] s = new String[messages.size()];
		for (int i = 0; i < s.length; i++) {
			s[i] = messages.get(i).toString();
		}
		return s;
	}
}
