// Stand-in for the webMethods Integration Server API: the type and subtype of a service.
package com.wm.lang.ns;

public class NSServiceType
{
	private final String type;
	private final String subtype;

	private NSServiceType(String type, String subtype)
	{
		this.type = type;
		this.subtype = subtype;
	}

	public static NSServiceType create(String type, String subtype)
	{
		return new NSServiceType(type, subtype);
	}

	public String getType()
	{
		return type;
	}

	public String getSubtype()
	{
		return subtype;
	}

	public String toString()
	{
		return subtype == null ? type : type + "/" + subtype;
	}

	public boolean equals(Object o)
	{
		return o instanceof NSServiceType && toString().equals(o.toString());
	}

	public int hashCode()
	{
		return toString().hashCode();
	}
}
