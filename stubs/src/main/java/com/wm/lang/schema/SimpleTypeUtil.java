// Stand-in for the webMethods Integration Server API: XML schema simple type helpers.
package com.wm.lang.schema;

import com.wm.lang.ns.Namespace;
import com.wm.util.QName;

public class SimpleTypeUtil
{
	public static String getBuiltInSimpleTypeXMLNamespace()
	{
		return "http://www.w3.org/2001/XMLSchema";
	}

	/** The stand-in keeps no schema types: there is no proxy. */
	public static SimpleType createProxy(Namespace ns, QName name)
	{
		return null;
	}
}
