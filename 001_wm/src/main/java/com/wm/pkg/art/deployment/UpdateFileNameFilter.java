package com.wm.pkg.art.deployment;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the adapter update files of a package's update folder: jar files.
 * The folder itself is never looked at, so it may be null.
 */
class UpdateFileNameFilter implements FilenameFilter
{
	public boolean accept(File dir, String name)
	{
		return name != null && name.length() > 4 && name.toLowerCase().endsWith(".jar");
	}
}
