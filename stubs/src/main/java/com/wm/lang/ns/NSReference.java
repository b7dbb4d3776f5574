// Stand-in for the webMethods Integration Server API: a dependency of a node on another node.
package com.wm.lang.ns;

public class NSReference
{
	private final NSName reference;

	public NSReference(NSName reference, String description)
	{
		this.reference = reference;
	}

	public NSName getReference()
	{
		return reference;
	}
}
