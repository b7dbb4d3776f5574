// Stand-in for the webMethods Integration Server API: the implementation type of a deployer component.
package com.wm.app.b2b.server.deployer.config;

public class ImplementationConfig
{
	private final String type;

	public ImplementationConfig(String type)
	{
		this.type = type;
	}

	public String getType()
	{
		return type;
	}
}
