// Stand-in for the webMethods Integration Server API: the components of one deployment.
package com.wm.app.b2b.server.deployer.config;

import java.util.ArrayList;
import java.util.List;

public class CompositeConfig
{
	private final List<ComponentConfig> components = new ArrayList<ComponentConfig>();

	/** The components; the list can be added to. */
	public List<ComponentConfig> getComponents()
	{
		return components;
	}
}
