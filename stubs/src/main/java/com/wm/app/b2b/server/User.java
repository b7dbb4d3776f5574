// Stand-in for the webMethods Integration Server API: a server user.
package com.wm.app.b2b.server;

public class User
{
	private final String name;

	User(String name)
	{
		this.name = name;
	}

	public String toString()
	{
		return name;
	}
}
