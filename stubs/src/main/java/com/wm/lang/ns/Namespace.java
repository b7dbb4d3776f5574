// Stand-in for the webMethods Integration Server API: the namespace, as the language layer sees it.
package com.wm.lang.ns;

/**
 * The namespace type; the server's com.wm.app.b2b.server.ns.Namespace is the working one.
 */
public abstract class Namespace
{
	protected Namespace()
	{
	}
}
