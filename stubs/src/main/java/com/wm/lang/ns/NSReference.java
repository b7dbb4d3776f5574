// Stand-in for the webMethods Integration Server API: a dependency of a node on another node.
package com.wm.lang.ns;

public class NSReference
{
	private final NSName reference;
	private final String description;

	public NSReference(NSName reference, String description)
	{
		this.reference = reference;
		this.description = description;
	}

	public NSName getReference()
	{
		return reference;
	}

	public String toString()
	{
		return reference + " (" + description + ")";
	}
}
