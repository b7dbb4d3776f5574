// Stand-in for the webMethods Integration Server API: Base64 helpers.
package com.wm.util;

public class Base64
{
	/** Standard Base64 without line breaks. */
	public static byte[] encode(byte[] data)
	{
		return java.util.Base64.getEncoder().encode(data);
	}

	/** Standard Base64; chunked output has a line break every 76 characters. */
	public static byte[] encode(byte[] data, boolean chunked)
	{
		if (chunked) return java.util.Base64.getMimeEncoder().encode(data);
		return java.util.Base64.getEncoder().encode(data);
	}

	/** Decodes Base64, ignoring line breaks. */
	public static byte[] decode(byte[] data)
	{
		return java.util.Base64.getMimeDecoder().decode(data);
	}
}
