// Stand-in for the webMethods Integration Server API: the manifest of a package.
package com.wm.app.b2b.server;

import com.wm.util.Values;

/**
 * The package's manifest properties (patch_nums, patch_history, ...); the stand-in's packages
 * start with none.
 */
public class Manifest
{
	private final Values properties = new Values();

	Manifest()
	{
	}

	public Object getProperty(String key)
	{
		return properties.get(key);
	}
}
