// Stand-in for the webMethods Integration Server API: makes deployer components from assets.
package com.wm.app.b2b.server.deployer.config;

import com.softwareag.is.metadata.assets.Asset;

/**
 * initComponentConfig makes an empty component named after the asset with the given
 * implementation type. getDeployerAssetType gives the deployer's own type of an asset: the
 * stand-in deployer has none of its own (adapter assets are typed by their asset handler), so it
 * returns null.
 */
public class ComponentConfigFactory
{
	private static final ComponentConfigFactory instance = new ComponentConfigFactory();

	public static ComponentConfigFactory instance()
	{
		return instance;
	}

	public static ComponentConfig initComponentConfig(Asset asset, String implementationType)
	{
		return new ComponentConfig(asset.getName(), new ImplementationConfig(implementationType));
	}

	public String getDeployerAssetType(Asset asset)
	{
		return null;
	}
}
