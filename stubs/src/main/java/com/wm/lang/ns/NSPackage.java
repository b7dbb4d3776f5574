// Stand-in for the webMethods Integration Server API: a package as the namespace sees it.
package com.wm.lang.ns;

public class NSPackage
{
	private final String name;

	protected NSPackage(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}
}
