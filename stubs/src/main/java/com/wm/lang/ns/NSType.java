// Stand-in for the webMethods Integration Server API: the type of a namespace node.
package com.wm.lang.ns;

public class NSType
{
	private final String type;

	protected NSType(String type)
	{
		this.type = type;
	}

	public static NSType create(String type)
	{
		return new NSType(type);
	}

	public String getType()
	{
		return type;
	}
}
