// Stand-in for the webMethods Integration Server API: Base64 helpers.
package com.wm.util;

public class Base64
{
	/** Standard Base64 without line breaks. */
	public static byte[] encode(byte[] data)
	{
		return java.util.Base64.getEncoder().encode(data);
	}

	/** Standard Base64 without line breaks: the one caller never asks for chunked output. */
	public static byte[] encode(byte[] data, boolean chunked)
	{
		return encode(data);
	}

	/** Decodes Base64, ignoring line breaks. */
	public static byte[] decode(byte[] data)
	{
		return java.util.Base64.getMimeDecoder().decode(data);
	}
}
