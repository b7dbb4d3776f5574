// Stand-in for the webMethods Integration Server API: a service node.
package com.wm.lang.ns;

public abstract class NSService extends NSNode
{
	private final NSServiceType serviceType;
	private NSSignature signature;

	protected NSService(Namespace ns, NSPackage pkg, NSName name, NSServiceType type)
	{
		super(ns, pkg, name, null);
		this.serviceType = type;
	}

	public NSServiceType getServiceType()
	{
		return serviceType;
	}

	public NSSignature getSignature()
	{
		return signature;
	}

	public void setSignature(NSSignature signature)
	{
		this.signature = signature;
	}
}
