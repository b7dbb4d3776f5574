// Stand-in for the webMethods Integration Server API: a name (folder path or node name) of a namespace name.
package com.wm.util;

public class Name
{
	private final String name;

	public Name(String name)
	{
		this.name = name;
	}

	public String toString()
	{
		return name;
	}
}
