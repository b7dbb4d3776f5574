// Stand-in for the webMethods Integration Server API: access control lists of folders and services.
package com.wm.app.b2b.server;

import java.util.Hashtable;

/**
 * Records the ACL names set on folders; the stand-in checks no access: everything may be browsed.
 */
public class ACLManager
{
	private static final Hashtable<String, String> acls = new Hashtable<String, String>();

	public static void setAclGroup(String node, String acl)
	{
		record("execute", node, acl);
	}

	public static void setBrowseAclGroup(String node, String acl)
	{
		record("browse", node, acl);
	}

	public static void setReadAclGroup(String node, String acl)
	{
		record("read", node, acl);
	}

	public static void setWriteAclGroup(String node, String acl)
	{
		record("write", node, acl);
	}

	public static boolean browseAcl(String node)
	{
		return true;
	}

	private static void record(String kind, String node, String acl)
	{
		if (node != null && acl != null) acls.put(kind + ":" + node, acl);
	}
}
