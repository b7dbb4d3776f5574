// Stand-in for the webMethods Integration Server API: a loaded package.
package com.wm.app.b2b.server;

import com.wm.lang.ns.NSPackage;

import java.io.File;

public class Package extends NSPackage
{
	private final File dir;
	private final PackageStore store;
	/**
	 * Each package gets a new empty manifest and dir is never read for one, unlike Integration
	 * Server, which loads the package's manifest.v3.
	 */
	private final Manifest manifest = new Manifest();
	private final ServiceTable table;

	Package(String name, File dir, ServiceTable table)
	{
		super(name);
		this.dir = dir;
		this.store = new PackageStore(dir);
		this.table = table;
	}

	public PackageStore getStore()
	{
		return store;
	}

	public Manifest getManifest()
	{
		return manifest;
	}

	File getDir()
	{
		return dir;
	}

	ServiceTable getServiceTable()
	{
		return table;
	}
}
