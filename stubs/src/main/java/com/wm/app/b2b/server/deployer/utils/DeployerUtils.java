// Stand-in for the webMethods Integration Server API: naming and message helpers of the deployer.
package com.wm.app.b2b.server.deployer.utils;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.NSName;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * Asset names are the full names of namespace nodes ("folder:node"), optionally prefixed by
 * "package/"; a component is named by the node's full name.
 */
public class DeployerUtils
{
	private static final Map<String, String> messages = new HashMap<String, String>();

	static {
		messages.put("assetDoesNotExist", "Asset {0} does not exist.");
		messages.put("assetNotInNS", "Asset {0} is not in the namespace.");
		messages.put("assetTypeNotSupported", "Asset type {0} is not supported.");
		messages.put("deleteAsset", "Deleted asset {0}.");
		messages.put("unableToDeleteAsset", "Unable to delete asset {0}.");
	}

	public static NSName formNSNameFromAssetName(String assetName)
	{
		String name = assetName;
		int slash = name.indexOf('/');
		if (slash >= 0) {
			name = name.substring(slash + 1);
		}
		return NSName.create(name);
	}

	public static String formComponentName(NSName name)
	{
		return name.getFullName();
	}

	/** The deployer message with this key, its {n} replaced by the arguments. */
	public static String formatMessage(String key, Object[] args)
	{
		String pattern = messages.get(key);
		if (pattern == null) {
			pattern = key + (args == null || args.length == 0 ? "" : " {0}");
		}
		return MessageFormat.format(pattern, args == null ? new Object[0] : args);
	}

	/** One entry of a references answer. */
	public static IData createGetReferencesIData(String componentName, String assetName, String type,
		String containerName, String containerType, String referencedBy)
	{
		return IDataFactory.create(new Object[][] {
			{"componentName", componentName},
			{"assetName", assetName},
			{"type", type},
			{"containerName", containerName},
			{"containerType", containerType},
			{"referencedBy", referencedBy}});
	}
}
