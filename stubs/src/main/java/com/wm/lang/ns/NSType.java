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

	public String toString()
	{
		return type;
	}

	public boolean equals(Object o)
	{
		return o instanceof NSType && String.valueOf(type).equals(String.valueOf(((NSType) o).type));
	}

	public int hashCode()
	{
		return String.valueOf(type).hashCode();
	}
}
