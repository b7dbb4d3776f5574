// Stand-in for the webMethods Integration Server API: a secret string.
package com.wm.util.security;

public class WmSecureString
{
	private final char[] value;

	public WmSecureString(String value)
	{
		this.value = value == null ? new char[0] : value.toCharArray();
	}

	/** The secret itself. */
	public String toString()
	{
		return new String(value);
	}
}
