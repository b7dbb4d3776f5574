// Stand-in for the webMethods Integration Server API: the server's build information.
package com.wm.app.b2b.server;

public class Build
{
	public static String getVersion()
	{
		return "10.5.0.0";
	}
}
