// Stand-in for the webMethods Integration Server API: the folders of the server home.
package com.wm.app.b2b.server;

import java.io.File;

public class Resources
{
	private final File home;

	Resources(File home)
	{
		this.home = home;
	}

	/** <home>/packages */
	File getPackagesDir()
	{
		return new File(home, "packages");
	}

	/** <home>/packages/<pkg> */
	File getPackageDir(String pkg)
	{
		return new File(getPackagesDir(), String.valueOf(pkg));
	}

	/** <home>/packages/<pkg>/config */
	public File getPackageConfigDir(String pkg)
	{
		return new File(getPackageDir(pkg), "config");
	}
}
