// Stand-in for the webMethods Integration Server API: a property of a deployer component.
package com.wm.app.b2b.server.deployer.config;

public class PropertyConfig
{
	private final String name;
	private String value;
	private boolean secure;

	public PropertyConfig(String name, String value)
	{
		this(name, value, null);
	}

	public PropertyConfig(String name, String value, String description)
	{
		this.name = name;
		this.value = value;
	}

	public String getName()
	{
		return name;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public boolean isSecure()
	{
		return secure;
	}

	/** A secure property (a password) is not shown in clear. */
	public void setSecure(boolean secure)
	{
		this.secure = secure;
	}
}
