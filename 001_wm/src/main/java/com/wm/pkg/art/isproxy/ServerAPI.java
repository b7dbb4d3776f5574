package com.wm.pkg.art.isproxy;

import com.wm.app.b2b.server.Server;

import java.io.File;

/**
 * Host server locations the runtime needs.
 */
public class ServerAPI {

	/**
	 * @param packageName the package name
	 * @return the config folder of the package
	 */
	public static File getPackageConfigDir(String packageName) {
		return Server.getResources().getPackageConfigDir(packageName);
	}
}
