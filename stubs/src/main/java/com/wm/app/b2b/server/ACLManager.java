// Stand-in for the webMethods Integration Server API: access control lists of folders and services.
package com.wm.app.b2b.server;

/**
 * The stand-in keeps no ACLs and checks no access: everything may be browsed.
 */
public class ACLManager
{
	public static void setAclGroup(String node, String acl)
	{
	}

	public static void setBrowseAclGroup(String node, String acl)
	{
	}

	public static void setReadAclGroup(String node, String acl)
	{
	}

	public static void setWriteAclGroup(String node, String acl)
	{
	}

	public static boolean browseAcl(String node)
	{
		return true;
	}
}
