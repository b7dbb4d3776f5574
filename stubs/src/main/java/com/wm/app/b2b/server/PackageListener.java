// Stand-in for the webMethods Integration Server API: a listener to packages being loaded and unloaded.
package com.wm.app.b2b.server;

public interface PackageListener
{
	void preload(String pkgName) throws Exception;

	void postload(String pkgName) throws Exception;

	void preunload(String pkgName) throws Exception;

	void postunload(String pkgName) throws Exception;
}
