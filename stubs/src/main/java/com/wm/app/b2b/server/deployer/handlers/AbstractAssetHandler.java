// Stand-in for the webMethods Integration Server API: the base of a deployer asset handler.
package com.wm.app.b2b.server.deployer.handlers;

import com.softwareag.is.metadata.assets.Asset;
import com.webmethods.deployer.common.acdl.AcdlReportMessage;
import com.wm.app.b2b.server.deployer.DeployerException;
import com.wm.app.b2b.server.deployer.config.ComponentConfig;
import com.wm.app.b2b.server.deployer.config.CompositeConfig;
import com.wm.data.IData;

import java.util.ArrayList;
import java.util.List;

/**
 * A deployer plug-in for some asset types: addAsset says whether it handles an implementation type,
 * extract makes a component of an asset (export), preDeploy/postDeploy run around a deployment,
 * deleteAsset removes an asset, getAssetReferences lists the assets that refer to one. Problems
 * are reported by adding AcdlReportMessages to the given list.
 */
public abstract class AbstractAssetHandler
{
	public AbstractAssetHandler()
	{
	}

	protected abstract boolean addAsset(String implementationType);

	public abstract ComponentConfig extract(Asset asset, List<AcdlReportMessage> messages) throws DeployerException;

	public void preDeploy(CompositeConfig config, List<AcdlReportMessage> messages)
	{
	}

	public void postDeploy(CompositeConfig config, List<AcdlReportMessage> messages)
	{
	}

	protected void deleteAsset(String assetType, String assetName, List<AcdlReportMessage> messages)
	{
		messages.add(new AcdlReportMessage(AcdlReportMessage.MessageType.WARNING,
			"Deleting assets of type " + assetType + " is not supported", assetName, assetType));
	}

	protected List<IData> getAssetReferences(String name, String displayName, String type,
		List<AcdlReportMessage> messages)
	{
		return new ArrayList<IData>();
	}
}
