// Stand-in for the webMethods Integration Server API: a qualified XML name.
package com.wm.util;

public class QName
{
	private final String namespaceURI;
	private final String localName;

	private QName(String namespaceURI, String localName)
	{
		this.namespaceURI = namespaceURI;
		this.localName = localName;
	}

	public static QName create(String namespaceURI, String localName)
	{
		return new QName(namespaceURI, localName);
	}

	public String toString()
	{
		return namespaceURI == null ? localName : "{" + namespaceURI + "}" + localName;
	}
}
