// Stand-in for the webMethods Integration Server API: the server's users and groups.
package com.wm.app.b2b.server;

import java.util.Hashtable;

/**
 * In memory: the user "Administrator" in the group "Administrators", and "Default".
 */
public class UserManager
{
	private static final Hashtable<String, User> users = new Hashtable<String, User>();
	private static final Group admins = new Group("Administrators", new String[] { "Administrator" });

	static {
		users.put("Administrator", new User("Administrator"));
		users.put("Default", new User("Default"));
	}

	public static Group getAdminGroup()
	{
		return admins;
	}

	/** The user of that name, or null. */
	public static User getUser(String name)
	{
		// Only the two users made above exist here, unlike the server, which holds the users
		// configured on it.
		return name == null ? null : users.get(name);
	}

	public static User getDefaultUser()
	{
		return users.get("Default");
	}
}
