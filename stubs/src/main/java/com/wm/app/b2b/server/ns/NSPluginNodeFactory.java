// Stand-in for the webMethods Integration Server API: a factory of namespace nodes of one type.
package com.wm.app.b2b.server.ns;

import com.wm.app.b2b.server.Package;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.util.Values;

import java.util.Locale;

/**
 * The namespace calls createFromNodeDef for every node of type getNSType() that it makes
 * (wm.server.ns:makeNode) or reads back from a package store.
 */
public interface NSPluginNodeFactory
{
	NSNode createFromNodeDef(Package pkg, NSName name, Values nodeDef);

	String getNSType();

	String getDisplayName(Locale locale);

	String getDisplayInfo(Locale locale);
}
