// Stand-in for the webMethods Integration Server API: a group of server users.
package com.wm.app.b2b.server;

import java.util.Vector;

public class Group
{
	private final Vector<String> members = new Vector<String>();

	Group(String name, String[] members)
	{
		for (int i = 0; i < members.length; i++) this.members.add(members[i]);
	}

	/** The names of the users in the group. */
	public Vector membershipNames()
	{
		return new Vector<String>(members);
	}
}
