// Stand-in for the webMethods Integration Server API: a qualified XML name.
package com.wm.util;

public class QName
{
	private QName(String namespaceURI, String localName)
	{
	}

	public static QName create(String namespaceURI, String localName)
	{
		return new QName(namespaceURI, localName);
	}
}
